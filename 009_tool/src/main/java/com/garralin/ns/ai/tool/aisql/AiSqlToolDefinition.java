/*
 * Gives the AiSql tool's name, its description, and a function-call JSON schema built with Hutool
 * JSONObject.
 */
package com.garralin.ns.ai.tool.aisql;

import cn.hutool.json.JSONObject;

import com.garralin.ns.ai.base.tool.AiToolDefinition;

/**
 * Describes the AiSql tool: the user's question in, PostgreSQL SELECT statements out.
 */
public class AiSqlToolDefinition implements AiToolDefinition {
    /**
     * Also passed by AiSqlToolCallResult's constructor, so results and the definition share one
     * name.
     */
    public static final String TOOL_NAME = "AiSql";

    @Override
    public String name() {
        return TOOL_NAME;
    }

    @Override
    public String description() {
        return "将用户的统计、查询问题转换为PostgreSQL查询语句";
    }

    @Override
    public String inputSchema() {
        // The model may only send two arguments: the question text and the is_final_tool flag.
        JSONObject properties = new JSONObject()
                .set("message", new JSONObject().set("type", "string").set("description", "用户的统计、查询问题"))
                .set("is_final_tool", new JSONObject().set("type", "boolean").set("description", "是否是最后一个被调用的工具"));
        // Both properties are required, so a call that omits either does not match the schema.
        JSONObject parameters = new JSONObject().set("type", "object").set("properties", properties)
                .set("required", new String[]{"message", "is_final_tool"});
        // TOOL_NAME and description() are reused, so the schema's function name and text match
        // what name() and description() report.
        JSONObject function = new JSONObject().set("name", TOOL_NAME).set("description", description()).set("parameters", parameters);
        return new JSONObject().set("type", "function").set("function", function).toString();
    }
}
