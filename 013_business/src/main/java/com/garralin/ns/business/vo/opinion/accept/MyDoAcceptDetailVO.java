/*
 * Lombok data bean carrying one acceptance decision for a case instance, together with its opinion
 * text.
 */
package com.garralin.ns.business.vo.opinion.accept;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class MyDoAcceptDetailVO {
    @ApiModelProperty(value = "办件实例主键ID", example = "123456789")
    private String instanceId;
    /**
     * A String code: 1 accept, 2 refuse to accept, 3 correct and supplement.
     */
    @ApiModelProperty(value = "项目状态(1受理；2不予受理；3补正补齐；)", example = "1")
    private String projectState;
    @ApiModelProperty(value = "意见内容", example = "意见内容")
    private String opinionContent;
}
