/*
 * Groups the request template, the request and response definitions and the render templates that
 * together describe one gateway; Lombok generates the accessors.
 */
package com.garralin.ns.ai.base.gateway;

import java.util.List;

import lombok.Data;

@Data
public class AiGatewayDefinition {
    private AiGatewayRequestTemplate requestTemplate;

    /**
     * 请求定义
     */
    private AiGatewayRequestDefinition requestDefinition;

    /**
     * 响应定义
     */
    private AiGatewayResponseDefinition responseDefinition;

    private List<AiGatewayRenderTemplate> renderTemplate;
}
