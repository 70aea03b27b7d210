/*
 * Carries the paging query for evaluations: a time-range keyword plus a 1-based page number and a
 * page size, which Bean Validation checks when the object is validated. The checks are: every
 * field is non-null, pageNo is at least 1, and pageSize is between 1 and 100. Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.garralin.ns.business.dto.evaluation;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

/**
 * 管理后台 - 评价对象分页查询 Request DTO
 *
 */
@ApiModel("管理后台 - 评价分页查询 Request DTO")
@Data
public class EvaluationQueryDTO{

    private static final long serialVersionUID = 1L;

    /**
     * 时间类型,全部all,本周week,本月month,本季quarter,本年year
     */
    @ApiModelProperty(value = "时间类型,全部all,本周week,本月month,本季quarter,本年year", required = true,example = "all")
    @NotNull(message = "时间类型不能为空")
    private String timeType;

    /**
     * 页码，从 1 开始
     */
    @ApiModelProperty(value = "页码，从 1 开始", required = true, example = "1")
    @NotNull(message = "页码不能为空")
    @Min(value = 1, message = "页码最小值为 1")
    private Integer pageNo;
    /**
     * 每页条数，最大值为 100
     */
    @ApiModelProperty(value = "每页条数，最大值为 100", required = true, example = "5")
    @NotNull(message = "每页条数不能为空")
    @Min(value = 1, message = "页码最小值为 1")
    @Max(value = 100, message = "页码最大值为 100")
    private Integer pageSize;

    /**
     * Hidden from the generated API docs and, unlike the other fields, carries no constraint, so a
     * null value passes validation.
     */
    @ApiModelProperty(hidden = true)
    private Date evaluationTime;
}
