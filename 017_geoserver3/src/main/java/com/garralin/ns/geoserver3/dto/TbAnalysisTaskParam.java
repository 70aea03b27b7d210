/*
 * Ties a task id to its parameters stored as one JSON string.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 分析任务参数
 */
@Data
public class TbAnalysisTaskParam {
    private String taskId;
    /** json格式的任务参数 */
    private String params;
}
