/*
 * Implements the openLayers tool on AiBaseTool. call looks up catalog nodes for the layer keyword
 * and optional years through AICatalogNodeUtil. It returns a message listing their names, with the
 * nodes as data. It differs from CloseLayersTool in passing years and in its message text;
 * Definition supplies the name, description and schema.
 */
package com.garralin.ns.ai.tool.openlayer;

import com.garralin.ns.ai.base.tool.AIToolParam;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.ns.ai.tool.util.AICatalogNodeUtil;
import java.util.List;
import java.util.stream.Collectors;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 在地图上打开名称含关键字的图层
 */
public class OpenLayersTool extends AiBaseTool<OpenLayersTool.Param, OpenLayersTool.Definition> {

    @Override
    protected AiToolResult call(Param param) {
        // years goes through as the raw string the model sent, e.g. 2020,2021 under the schema's
        // comma rule, or null when omitted.
        List<AppCatalogNodeDTO> nodes = AICatalogNodeUtil.getCatalogNodes(param.getLayer(), param.getYears(), aiToolContext, aiMessageConsumer);
        if (nodes.isEmpty()) {
            // No match gives null data and a message naming the keyword.
            return new AiToolResult("未找到名称含" + param.getLayer() + "的图层", null, param);
        }
        // Names are comma-joined: nodes A and B give 已打开图层：A,B.
        return new AiToolResult("已打开图层：" + nodes.stream().map(AppCatalogNodeDTO::getNodeName).collect(Collectors.joining(",")), nodes, param);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Param extends AIToolParam {
        private String layer;
        private String years;
    }

    public static class Definition implements AiToolDefinition {
        @Override
        public String name() {
            return "openLayers";
        }

        @Override
        public String description() {
            return "在地图上打开名称含关键字的图层";
        }

        @Override
        public String inputSchema() {
            // Only is_final_tool is required; layer and years are both optional.
            return "{\"type\": \"function\", \"function\": {\"name\": \"openLayers\", \"description\": \"在地图上打开名称含关键字的图层\", \"parameters\": {\"type\": \"object\", \"properties\": {\"layer\": {\"type\": \"string\", \"description\": \"图层名称关键字\"}, \"years\": {\"type\": \"string\", \"description\": \"数据年份,多个用英文逗号隔开\"}, \"is_final_tool\": {\"type\": \"boolean\", \"description\": \"是否是最后一个被调用的工具\"}}, \"required\": [\"is_final_tool\"]}}}";
        }
    }
}
