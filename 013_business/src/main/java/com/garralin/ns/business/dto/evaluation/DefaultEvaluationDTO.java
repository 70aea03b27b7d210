/*
 * Carries one evaluation record for a case, keyed by case code and evaluation ID, with its time,
 * content, result code and case state. Lombok @Data generates the getters, setters, equals,
 * hashCode and toString.
 */
package com.garralin.ns.business.dto.evaluation;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 默认评价信息
 */
@Data
public class DefaultEvaluationDTO {

    @ApiModelProperty(value = "测评内容")
    private String dicEvaluationId;
    /**
     * JSON reads and writes this time in GMT+8, while form and query binding parse the same
     * pattern with no zone of its own.
     */
    @ApiModelProperty(value = "评价时间，格式：yyyy-MM-dd HH:mm:ss", required = true)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date evaluationTime;
    @ApiModelProperty(value = "评价内容")
    private String evaluationContent;
    @ApiModelProperty(value = "评价结果（5，很满意；4，满意；3基本满意；2不满意；1很不满意）")
    private String evaluationResult;
    @ApiModelProperty(value = "评价ID", required = true)
    private String evaluationId;
    @ApiModelProperty(value = "办件状态", required = true)
    private String projectState;
    @ApiModelProperty(value = "办件编码", required = true)
    private String instanceCode;
}
