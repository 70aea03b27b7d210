/*
 * Adds the raw response text to a tool call result. equals and hashCode also cover the inherited
 * toolName through callSuper.
 */
package com.garralin.ns.ai.base.tool.gateway;

import com.garralin.ns.ai.base.tool.AiToolCallResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 网关工具调用结果, data为网关响应原文
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AiGatewayToolCallResult extends AiToolCallResult {
    private String data;

    public AiGatewayToolCallResult(String toolName) {
        super(toolName);
    }
}
