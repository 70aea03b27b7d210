/*
 * Tool call result; QueryLayerTool sets its toolName to queryLayer and fills catalogs with the
 * matched nodes.
 */
package com.garralin.ns.ai.tool.querylayer;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 找到的图层
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QueryLayerToolResult extends AiToolCallResult {
    private List<AiCatalogDataNodeDTO> catalogs;
}
