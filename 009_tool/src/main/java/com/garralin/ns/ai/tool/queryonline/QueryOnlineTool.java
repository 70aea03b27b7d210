/*
 * Implements the queryonline tool on AiBaseTool. call finds catalog nodes from the user's input,
 * then runs one data query per node with the model's condition. It reports each node's total under
 * its name. The query service is fetched through SpringContextUtil when the tool object is built,
 * not on each call.
 */
package com.garralin.ns.ai.tool.queryonline;

import com.garralin.ns.ai.base.tool.AIToolParam;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogLayerQueryService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;
import com.garralin.ns.ai.tool.util.AICatalogNodeUtil;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按条件在线查询相关图层的数据条数
 */
public class QueryOnlineTool extends AiBaseTool<QueryOnlineTool.Param, QueryOnlineTool.Definition> {

    /**
     * Runs in the field initializer, once per tool instance.
     */
    private final AppCatalogLayerQueryService queryService = SpringContextUtil.getBean(AppCatalogLayerQueryService.class);

    @Override
    protected AiToolResult call(Param param) {
        // No year or dimension filter is passed, unlike QueryLayerTool.
        List<AiCatalogDataNodeDTO> nodes = AICatalogNodeUtil.getCatalogNodes(aiToolContext.getUserInput(), null, null, aiToolContext, aiMessageConsumer);
        if (nodes.isEmpty()) {
            return new AiToolResult("未找到符合条件的图层", null, param);
        }
        // LinkedHashMap keeps the node order in the message; nodes that share a name overwrite
        // each other's total, so that name shows once.
        Map<String, Long> totals = new LinkedHashMap<>();
        for (AiCatalogDataNodeDTO node : nodes) {
            FeatureQueryFilterDTO filter = new FeatureQueryFilterDTO();
            filter.setNodeId(node.getNodeId());
            // The same condition, a SQL where clause per the schema, is applied to every node as
            // given.
            filter.setCondition(param.getCondition());
            // Nodes 耕地 and 林地 with 12 and 5 rows yield the message 查询结果条数：{耕地=12, 林地=5}, with the
            // map as data.
            totals.put(node.getNodeName(), queryService.queryData(filter, null).getTotal());
        }
        return new AiToolResult("查询结果条数：" + totals, totals, param);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Param extends AIToolParam {
        private String condition;
    }

    public static class Definition implements AiToolDefinition {
        @Override
        public String name() {
            return "queryonline";
        }

        @Override
        public String description() {
            return "按条件在线查询相关图层的数据条数";
        }

        @Override
        public String inputSchema() {
            // Only is_final_tool is required, so condition may be absent and reach every filter as
            // null.
            return "{\"type\": \"function\", \"function\": {\"name\": \"queryonline\", \"description\": \"按条件在线查询相关图层的数据条数\", \"parameters\": {\"type\": \"object\", \"properties\": {\"condition\": {\"type\": \"string\", \"description\": \"查询条件,SQL where 子句\"}, \"is_final_tool\": {\"type\": \"boolean\", \"description\": \"是否是最后一个被调用的工具\"}}, \"required\": [\"is_final_tool\"]}}}";
        }
    }
}
