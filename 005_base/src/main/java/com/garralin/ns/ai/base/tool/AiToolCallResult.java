/*
 * Base result of a tool call, which knows only the tool's name; subclasses add the payload.
 */
package com.garralin.ns.ai.base.tool;

import lombok.Data;

/**
 * 工具调用结果
 */
@Data
public class AiToolCallResult {
    protected String toolName;

    public AiToolCallResult() {
    }

    public AiToolCallResult(String toolName) {
        this.toolName = toolName;
    }
}
