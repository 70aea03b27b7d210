/*
 * Lombok-generated value holder for one job's handle and trigger codes, state, times and a boolean
 * flag.
 */
package com.garralin.ns.onemap.djtj.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TaskResultInfo {
    private Integer jobId;
    private Integer handleCode;
    private Integer triggerCode;
    private Integer state;
    /**
     * Without this, a builder that never sets flag would leave it null rather than false.
     */
    @Builder.Default
    private Boolean flag= false;
    private Date handleTime;
    private Date triggerTime;

}
