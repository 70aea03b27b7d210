package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 压占分析字段
 */
@Data
public class TbAnalysisYZFXField {
    private String name;
    private Integer order;
}
