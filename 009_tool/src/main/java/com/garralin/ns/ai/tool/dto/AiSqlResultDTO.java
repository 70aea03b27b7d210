/*
 * Lombok @Data holder, listed in AiSqlToolCallResult.sqlResults; isStat is a nullable Boolean.
 */
package com.garralin.ns.ai.tool.dto;

import java.util.List;

import lombok.Data;

/**
 * 一条解析出的sql语句及其查询的图层
 */
@Data
public class AiSqlResultDTO {
    private Boolean isStat;
    private List<AiCatalogDataNodeDTO> layers;
    private String sql;
}
