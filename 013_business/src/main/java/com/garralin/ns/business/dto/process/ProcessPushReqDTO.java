/*
 * Request body for a case information push: a tag choosing the kind of record, that record as a
 * JSON string, and an optional certificate number.
 */
package com.garralin.ns.business.dto.process;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ProcessPushReqDTO {

    @ApiModelProperty(value = "用户证件号", example = "1234567890")
    private String certificateNum;

    /**
     * Only blankness is checked, so any non-blank tag passes, including values outside the listed
     * ones.
     */
    @ApiModelProperty(value = "办件信息推送tag:instance 基本信息 acceptOpinion 受理信息 processOpinion 审核信息 resultOpinion 办件结果", required = true, example = "1234567890")
    @NotBlank(message = "办件信息推送tag不能为空")
    private String processMqTag;

    @ApiModelProperty(value = "业务数据json", required = true, example = "pc")
    @NotBlank(message = "业务数据json不能为空")
    private String businessData;
}
