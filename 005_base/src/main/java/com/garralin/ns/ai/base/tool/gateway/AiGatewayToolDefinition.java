/*
 * Presents a gateway definition as a tool definition. Name and description come from its request
 * definition, and the input schema wraps that request definition as a function-calling JSON
 * object, e.g. {"type":"function","function":{...}}.
 */
package com.garralin.ns.ai.base.tool.gateway;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.ai.base.gateway.AiGatewayDefinition;
import com.garralin.ns.ai.base.tool.AiToolDefinition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AiGatewayToolDefinition implements AiToolDefinition, Serializable {

    private AiGatewayDefinition aiGatewayDefinition;


    public AiGatewayToolDefinition(AiGatewayDefinition aiGatewayRequestDefinition) {
        this.aiGatewayDefinition = aiGatewayRequestDefinition;
    }

    @Override
    public String name() {
        return aiGatewayDefinition.getRequestDefinition().getName();
    }

    @Override
    public String description() {
        return aiGatewayDefinition.getRequestDefinition().getDescription();
    }

    /**
     * The request definition is serialized by fastjson as is, so its own fields appear inside
     * "function" unchanged.
     */
    @Override
    public String inputSchema() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "function");
        map.put("function", aiGatewayDefinition.getRequestDefinition());
        return JSONObject.toJSONString(map);
    }
}
