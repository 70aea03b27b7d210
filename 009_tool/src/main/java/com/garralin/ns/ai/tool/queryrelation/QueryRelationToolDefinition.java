/*
 * Describes the queryRelation tool to the model: its fixed name, a Chinese description with an
 * example request, and a function-calling JSON schema whose properties feed
 * QueryRelationToolParam.
 */
package com.garralin.ns.ai.tool.queryrelation;

import com.garralin.ns.ai.base.tool.AiToolDefinition;

public class QueryRelationToolDefinition implements AiToolDefinition {

    /**
     * Must equal the function name inside inputSchema, since QueryRelationToolResult also tags
     * itself with this constant.
     */
    public static final String TOOL_NAME = "queryRelation";

    @Override
    public String name() {
        return TOOL_NAME;
    }

    @Override
    public String description() {
        return "查询指定图斑id或者图斑编号的相关信息、关联信息,示例：请帮忙查询下****年图斑编号为xxxx的地类图斑相关信息";
    }

    @Override
    public String inputSchema() {
        // The schema declares tbId, layer and is_final_tool, but only is_final_tool is required,
        // so the model may omit tbId. The tbId and layer names must match the fields of
        // QueryRelationToolParam.
        String jsonSchema = "{\n"
                + "\t\t\"type\": \"function\",\n"
                + "\t\t\"function\": {\n"
                + "\t\t\t\"name\": \"queryRelation\",\n"
                + "\t\t\t\"description\": \"查询指定图斑id的相关信息、关联信息,示例：请帮忙查询下****年图斑编号为xxxx的地类图斑相关信息\",\n"
                + "\t\t\t\"parameters\": {\n"
                + "\t\t\t\t\"type\": \"object\",\n"
                + "\t\t\t\t\"properties\": {\n"
                + "\t\t\t\t\t\"tbId\": {\n"
                + "\t\t\t\t\t\t\"type\": \"string\",\n"
                + "\t\t\t\t\t\t\"description\": \"图斑id或者图斑编号\"\n"
                + "\t\t\t\t\t},\n"
                + "\t\t\t\t\t\"layer\": {\n"
                + "\t\t\t\t\t\t\"type\": \"string\",\n"
                + "\t\t\t\t\t\t\"description\": \"查询的相关图层或者数据表,多个用英文逗号隔开\"\n"
                + "\t\t\t\t\t},\n"
                + "\t\t\t\t\t\"is_final_tool\": {\n"
                + "\t\t\t\t\t\t\"type\": \"boolean\",\n"
                + "\t\t\t\t\t\t\"description\": \"是否是最后一个被调用的工具\"\n"
                + "\t\t\t\t\t}\n"
                + "\t\t\t\t},\n"
                + "\t\t\t\t\"required\": [\"is_final_tool\"]\n"
                + "\t\t\t}\n"
                + "\t\t}\n"
                + "\t}";
        return jsonSchema;
    }
}
