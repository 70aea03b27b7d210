/*
 * Value object carrying an item's name, state, codes, submit time, organization and applicant;
 * Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.garralin.ns.business.vo.evaluation;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class TodoEvaluationVO {

    @ApiModelProperty(value = "事项名称", example = "1234567890")
    private String approveName;

    /**
     * Held as a String, so state codes compare as text rather than as numbers.
     */
    @ApiModelProperty(value = "项目状态，6办结，8退窗办结")
    private String projectState;

    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码（年月日）+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
    private String instanceCode;

    @ApiModelProperty(value = "办件单号")
    private String serialNumber;

    /**
     * Jackson writes this as text in GMT+8 using the pattern, and Spring binds request parameters
     * with the same pattern.
     */
    @ApiModelProperty(value = "申请者申请业务的时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date submitTime;

    @ApiModelProperty(value = "机构名称")
    private String orgName;

    @ApiModelProperty(value = "申请人")
    private String applyName;

}
