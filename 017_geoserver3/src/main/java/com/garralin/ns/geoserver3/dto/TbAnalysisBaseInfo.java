/*
 * A Lombok bean with basic analysis-service info. Status is a boxed Integer and may be null.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 分析引擎服务基础信息
 */
@Data
public class TbAnalysisBaseInfo {
    private String id;
    private String name;
    private String alias;
    private String desc;
    private String group;
    private String type;
    private Integer status;
}
