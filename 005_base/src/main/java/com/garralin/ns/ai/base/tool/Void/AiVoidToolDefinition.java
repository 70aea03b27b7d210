package com.garralin.ns.ai.base.tool.Void;

import cn.hutool.json.JSONObject;

import com.garralin.ns.ai.base.tool.AiToolDefinition;

/**
 * Definition of a tool that takes no input: subclasses give name and description, the schema has
 * no properties.
 */
public abstract class AiVoidToolDefinition implements AiToolDefinition {
    @Override
    public String inputSchema() {
        JSONObject function = new JSONObject();
        function.set("name", name());
        function.set("description", description());
        function.set("parameters", new JSONObject().set("type", "object").set("properties", new JSONObject()));
        return new JSONObject().set("type", "function").set("function", function).toString();
    }
}
