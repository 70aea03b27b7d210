/*
 * Lombok @Data holder with no logic; AiSqlResultDTO and QueryLayerToolResult list it, and
 * QueryLayerTool and QueryOnlineTool read nodeName and nodeId from it.
 */
package com.garralin.ns.ai.tool.dto;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;

import java.util.List;

import lombok.Data;

/**
 * 目录数据图层节点(复制自AppCatalogDataNodeDTO)及其标签
 */
@Data
public class AiCatalogDataNodeDTO {
    private String nodeId;
    private String nodeName;
    private String nodePhase;
    private String describe;
    private DatasetDTO dataset;
    private List<CatalogDataNodeFieldsDTO> fields;
    private Integer modelType;
    private String datasetId;
    private Integer datasetType;
    private Integer featureType;
    private Integer serviceType;
    private Integer tileType;
    private List<String> types;
}
