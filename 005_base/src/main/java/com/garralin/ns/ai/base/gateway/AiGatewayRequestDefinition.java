/*
 * Describes a request by name, description and an untyped parameters object.
 */
package com.garralin.ns.ai.base.gateway;

import lombok.Data;

/**
 * 网关请求定义, 作为大模型工具的function发送
 */
@Data
public class AiGatewayRequestDefinition {
    private String name;
    private String description;
    private Object parameters;
}
