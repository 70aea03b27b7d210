/*
 * Tool call result listing catalog nodes as AppCatalogNodeDTO, where QueryLayerToolResult uses
 * AiCatalogDataNodeDTO instead.
 */
package com.garralin.ns.ai.tool.filterlayer;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 找到的图层
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FilterLayerToolResult extends AiToolCallResult {
    private List<AppCatalogNodeDTO> catalogs;
}
