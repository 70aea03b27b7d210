/*
 * Records an acceptance decision and its opinion for one case instance; all four fields are
 * required.
 */
package com.garralin.ns.business.dto.process.unified;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class UpdateUnifiedAcceptOpinionDTO {
    @ApiModelProperty(value = "办件实例id", required = true, example = "1234567890")
    @NotBlank(message = "办件实例id不能为空")
    private String instanceId;

    /**
     * This is a String code ("1" accept, "2" reject, "3" supplement), and nothing here limits
     * other values.
     */
    @ApiModelProperty(value = "项目状态(1受理；2不予受理；3补正补齐；)", required = true, example = "1234567890")
    @NotBlank(message = "项目状态不能为空")
    private String projectState;

    @ApiModelProperty(value = "意见内容", required = true, example = "意见内容")
    @NotBlank(message = "意见内容不能为空")
    private String opinionContent;

    @ApiModelProperty(value = "受理人名称", required = true, example = "受理人名称")
    @NotBlank(message = "受理人名称不能为空")
    private String userName;
}
