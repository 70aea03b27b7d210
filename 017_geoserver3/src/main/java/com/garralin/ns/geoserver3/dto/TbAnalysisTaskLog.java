/*
 * One timestamped log entry of a task, linked by taskId.
 */
package com.garralin.ns.geoserver3.dto;

import java.util.Date;

import lombok.Data;

/**
 * 分析任务日志
 */
@Data
public class TbAnalysisTaskLog {
    private String id;
    private String taskId;
    private String log;
    private Date time;
}
