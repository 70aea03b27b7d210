/*
 * Carries one finished evaluation record as a Lombok bean that Jackson serializes and Swagger
 * documents. EvaluationDetailVO and PageEvaluationVO extend it, so fields added here appear in
 * both.
 */
package com.garralin.ns.business.vo.evaluation;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@NoArgsConstructor
@Data
public class DoneEvaluationVO {

    /**
     * Jackson reads and writes this as year-month-day hour:minute:second text in the GMT+8 zone,
     * while the DateTimeFormat pattern applies when binding request parameters.
     */
    @ApiModelProperty(value = "事项申请时间", example = "事项申请时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date submitTime;

    @ApiModelProperty(value = "受理单位")
    private String orgName;

    @ApiModelProperty(value = "办件单号")
    private String serialNumber;

    @ApiModelProperty(value = "评价内容")
    private String dicEvaluationIds;

    /**
     * Kept as text rather than a number; the documented grades run from 5, most satisfied, down to
     * 1.
     */
    @ApiModelProperty(value = "评价等级（5;很满意；4，满意；3基本满意；2不满意；1很不满意）")
    private String evaluationResult;

    @ApiModelProperty(value = "事项名称", example = "1234567890")
    private String approveName;

    @ApiModelProperty(value = "评价时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date evaluationTime;

    @ApiModelProperty(value = "项目状态(6办结；7作废办结；8退窗办结)", example = "项目状态(6办结；7作废办结；8退窗办结)")
    private String projectState;

    @ApiModelProperty(value = "评价人名称")
    private String applyName;
}
