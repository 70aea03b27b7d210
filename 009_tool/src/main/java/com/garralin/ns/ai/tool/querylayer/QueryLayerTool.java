/*
 * Implements the queryLayer tool on AiBaseTool. call matches catalog nodes against the user's own
 * input taken from the tool context, narrowed by the year and dimension the model sends. It
 * returns the node names with a QueryLayerToolResult that holds the nodes. The schema exposes no
 * search-text property, so the text being matched never comes from the model's arguments.
 */
package com.garralin.ns.ai.tool.querylayer;

import com.garralin.ns.ai.base.tool.AIToolParam;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;
import com.garralin.ns.ai.tool.util.AICatalogNodeUtil;
import java.util.List;
import java.util.stream.Collectors;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按用户的问题查找相关的图层
 */
public class QueryLayerTool extends AiBaseTool<QueryLayerTool.Param, QueryLayerTool.Definition> {

    @Override
    protected AiToolResult call(Param param) {
        // This overload takes the user input plus year and dimension, unlike the keyword-and-years
        // lookup in the layer tools.
        List<AiCatalogDataNodeDTO> nodes = AICatalogNodeUtil.getCatalogNodes(aiToolContext.getUserInput(), param.getYear(), param.getDimension(), aiToolContext, aiMessageConsumer);
        if (nodes.isEmpty()) {
            return new AiToolResult("未找到符合条件的图层", null, param);
        }
        // QueryLayerToolResult sets no name itself, so the name is copied from the definition and
        // reads queryLayer.
        QueryLayerToolResult result = new QueryLayerToolResult();
        result.setToolName(getToolDefinition().name());
        result.setCatalogs(nodes);
        // Nodes 耕地 and 林地 give 找到以下符合条件的图层：耕地,林地.
        return new AiToolResult("找到以下符合条件的图层：" + nodes.stream().map(AiCatalogDataNodeDTO::getNodeName).collect(Collectors.joining(",")), result, param);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Param extends AIToolParam {
        private String year;
        private String dimension;
    }

    public static class Definition implements AiToolDefinition {
        @Override
        public String name() {
            return "queryLayer";
        }

        @Override
        public String description() {
            return "按用户的问题查找相关的图层";
        }

        @Override
        public String inputSchema() {
            return "{\"type\": \"function\", \"function\": {\"name\": \"queryLayer\", \"description\": \"按用户的问题查找相关的图层\", \"parameters\": {\"type\": \"object\", \"properties\": {\"year\": {\"type\": \"string\", \"description\": \"数据年份,多个用英文逗号隔开\"}, \"dimension\": {\"type\": \"string\", \"description\": \"二维或三维\"}, \"is_final_tool\": {\"type\": \"boolean\", \"description\": \"是否是最后一个被调用的工具\"}}, \"required\": [\"is_final_tool\"]}}}";
        }
    }
}
