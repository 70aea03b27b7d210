package com.garralin.ns.ai.base.application;

import lombok.Data;

/**
 * description: AI示例
 */
@Data
public class AIChatDemo {
}
