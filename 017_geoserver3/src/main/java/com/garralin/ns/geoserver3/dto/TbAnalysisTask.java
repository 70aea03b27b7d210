/*
 * A Lombok bean for one analysis task. The field comments give the status codes and cost units.
 */
package com.garralin.ns.geoserver3.dto;

import java.util.Date;

import lombok.Data;

/**
 * 分析任务
 */
@Data
public class TbAnalysisTask {
    private String id;
    private String serviceId;
    /** 0:等待 -1:运行中 200:成功 500:失败 */
    private Integer status;
    /**
     * A primitive double, so it reads 0 rather than null before it is set.
     */
    private double progress;
    private Date startTime;
    private Date endTime;
    /** 耗时（秒） */
    private Double cost;
    private String msg;
}
