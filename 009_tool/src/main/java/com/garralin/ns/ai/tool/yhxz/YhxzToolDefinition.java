/*
 * Describes the yhxz tool to the model. The name comes from YhxzTool.TOOL_NAME, so the definition
 * and the tool agree on it. inputSchema builds a function-call JSON schema with Hutool JSONObject,
 * with nested object schemas for the entries of the two array properties.
 */
package com.garralin.ns.ai.tool.yhxz;

import cn.hutool.json.JSONObject;

import com.garralin.ns.ai.base.tool.AiToolDefinition;

/**
 * Describes the yhxz (辅助选址) tool; the properties are the fields of YhxzToolParam.
 */
public class YhxzToolDefinition implements AiToolDefinition {
    @Override
    public String name() {
        return YhxzTool.TOOL_NAME;
    }

    @Override
    public String description() {
        return "辅助选址：按选址模型、行政区、面积范围、限制图层和因子条件分析可选地块";
    }

    @Override
    public String inputSchema() {
        // These bare schemas carry only a type, so minArea, maxArea and every nested field reach
        // the model without a description.
        JSONObject string = new JSONObject().set("type", "string");
        JSONObject number = new JSONObject().set("type", "number");
        // Each limitLayers entry is an object with id and limitType, both strings.
        JSONObject limitLayer = new JSONObject().set("type", "object").set("properties", new JSONObject()
                .set("id", string).set("limitType", string));
        // Each factorInfo entry has fid, filterType, filterValue and unit, all strings, and none
        // is marked required.
        JSONObject factor = new JSONObject().set("type", "object").set("properties", new JSONObject()
                .set("fid", string).set("filterType", string).set("filterValue", string).set("unit", string));
        JSONObject properties = new JSONObject()
                .set("modelName", new JSONObject().set("type", "string").set("description", "选址模型名称"))
                .set("xzqdm", new JSONObject().set("type", "string").set("description", "行政区代码"))
                .set("xzqmc", new JSONObject().set("type", "string").set("description", "行政区名称"))
                .set("minArea", number).set("maxArea", number)
                .set("unit", new JSONObject().set("type", "string").set("description", "面积单位"))
                .set("limitLayers", new JSONObject().set("type", "array").set("items", limitLayer))
                .set("factorInfo", new JSONObject().set("type", "array").set("items", factor))
                .set("is_final_tool", new JSONObject().set("type", "boolean").set("description", "是否是最后一个被调用的工具"));
        // Only modelName and is_final_tool are required, so the model may leave out the district,
        // area range, limit layers and factors.
        JSONObject parameters = new JSONObject().set("type", "object").set("properties", properties)
                .set("required", new String[]{"modelName", "is_final_tool"});
        // name() and description() are reused, so the schema text always matches what the
        // definition reports.
        JSONObject function = new JSONObject().set("name", name()).set("description", description()).set("parameters", parameters);
        return new JSONObject().set("type", "function").set("function", function).toString();
    }
}
