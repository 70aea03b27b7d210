/*
 * A task query filter. Every field is boxed, so any of them may be null.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 分析任务查询条件
 */
@Data
public class TbAnalysisTaskFilter {
    private String serviceId;
    private Integer status;
    private Integer page;
    private Integer size;
}
