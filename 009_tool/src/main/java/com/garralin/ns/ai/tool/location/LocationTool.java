/*
 * Implements the location tool on AiBaseTool. call asks PoiUtil for matches to the model's address
 * and reports the first match by name and address, with that match as the result data. Definition
 * gives the model the tool's name, description and schema.
 */
package com.garralin.ns.ai.tool.location;

import com.garralin.ns.ai.base.tool.AIToolParam;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.util.PoiUtil;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按地名地址在地图上定位
 */
public class LocationTool extends AiBaseTool<LocationTool.Param, LocationTool.Definition> {

    @Override
    protected AiToolResult call(Param param) {
        List<LocationResultDTO> locations = PoiUtil.getLocations(param.getAddress());
        // Both a null and an empty list give the not-found message with null data;
        // LocationToolJobTest checks this with 无此地.
        if (locations == null || locations.isEmpty()) {
            return new AiToolResult("未找到地址：" + param.getAddress(), null, param);
        }
        // Only the first match is reported; any later ones are dropped.
        LocationResultDTO first = locations.get(0);
        // The whole DTO, shape included, is the data, which is why the test finds a POINT in
        // toolCallResult.
        return new AiToolResult("已定位到：" + first.getName() + "(" + first.getAddress() + ")", first, param);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Param extends AIToolParam {
        private String address;
    }

    public static class Definition implements AiToolDefinition {
        @Override
        public String name() {
            return "location";
        }

        @Override
        public String description() {
            return "按地名地址在地图上定位";
        }

        @Override
        public String inputSchema() {
            // Only is_final_tool is required, so address may be absent and reach PoiUtil as null.
            return "{\"type\": \"function\", \"function\": {\"name\": \"location\", \"description\": \"按地名地址在地图上定位\", \"parameters\": {\"type\": \"object\", \"properties\": {\"address\": {\"type\": \"string\", \"description\": \"地名或地址\"}, \"is_final_tool\": {\"type\": \"boolean\", \"description\": \"是否是最后一个被调用的工具\"}}, \"required\": [\"is_final_tool\"]}}}";
        }
    }
}
