/*
 * Binds the scheduler callback's request parameters. Dates are parsed from "yyyy-MM-dd HH:mm:ss"
 * text, and progress and status arrive as strings.
 */
package com.garralin.ns.task.dto;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 调度端回调时带回的任务结果：taskId 即本地任务的 jobId
 */
@Data
public class XxlJobTaskDTO {

    private Integer taskId;

    private String progress;

    private String status;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
}
