/*
 * One yzfx field: name, order, alias, returned name and type, all Lombok properties.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 压占分析字段
 */
@Data
public class TbAnalysisYZFXField {
    private String name;
    private Integer order;

    private String alias;

    private String returnName;

    private String type;
}
