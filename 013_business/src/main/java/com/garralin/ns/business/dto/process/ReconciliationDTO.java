/*
 * Carries one data-reconciliation record for a region code and table: batch number, case count as
 * text, report time and adjustment flag.
 */
package com.garralin.ns.business.dto.process;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors. The
 * no-arg constructor lets Jackson instantiate it, and the report time is read and written as
 * "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("数据对账下发表")
public class ReconciliationDTO {
    //区划编码
    private String deptCode;
    //表名
    private String tableName;
    //批导编号
    private String cdBatch;
    //案卷数量
    private String cdCount;
    //上报时间
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date cdTime;
    //调整标志
    private String modFlag;
}
