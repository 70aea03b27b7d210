/*
 * Shared query parameters holding a sort field, a sort direction and a time range. Both dates use
 * the pattern "yyyy-MM-dd HH:mm:ss", read as GMT+8 in JSON bodies and in the JVM default zone when
 * bound from request parameters.
 */
package com.garralin.ns.business.dto.base;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 通用查询参数: 排序与时间范围
 */
@Data
public class CommonQueryParam {
    @ApiModelProperty(value = "排序字段")
    private String field;

    /**
     * Nothing here checks that the value is "asc" or "desc".
     */
    @ApiModelProperty(value = "排序方式: asc/desc")
    private String order;

    @ApiModelProperty(value = "查询开始时间", example = "2022-06-30 12:00:00")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date queryStartTime;

    @ApiModelProperty(value = "查询结束时间", example = "2022-06-30 12:00:00")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date queryEndTime;
}
