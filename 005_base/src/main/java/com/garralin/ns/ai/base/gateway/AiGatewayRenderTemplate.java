/*
 * Pairs a render template type with its configuration text.
 */
package com.garralin.ns.ai.base.gateway;

import lombok.Data;

/**
 * 渲染模板: type见AiRenderTemplateUtil, config为模板配置JSON
 */
@Data
public class AiGatewayRenderTemplate {
    private String type;
    private String config;
}
