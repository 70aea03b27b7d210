package com.garralin.ns.task.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Trigger and handle codes and times for the job with jobId; flag starts false when built with the
 * no-args constructor or the builder.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskResultInfo {

    private Integer jobId;

    private Integer handleCode;

    private Integer triggerCode;

    private Integer state;

    @Builder.Default
    private Boolean flag = false;

    private Date handleTime;

    private Date triggerTime;
}
