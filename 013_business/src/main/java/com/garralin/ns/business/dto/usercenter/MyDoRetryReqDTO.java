/*
 * Request body for retrying one case instance, identified by instance id, item code and serial
 * number, which validation requires to be non-blank; certificateNum and token are hidden from the
 * API docs and left unconstrained.
 */
package com.garralin.ns.business.dto.usercenter;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Unlike MyDoPageReqDTO this class extends nothing, so Lombok's generated equals and hashCode
 * cover just these five fields.
 */
@Data
public class MyDoRetryReqDTO {

    /**
     * 办件实例主键ID
     */
    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例主键ID不能为空")
    private String instanceId;


    /**
     * 事项编码
     */
    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项编码",required = true, example = "1234567890")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;

    /**
     * 案件流水号
     */
    @Schema(name = "案件流水号")
    @ApiModelProperty(value = "案件流水号",required = true, example = "1234567890")
    @NotBlank(message = "案件流水号不能为空")
    private String serialNumber;

    /**
     * 用户证件号
     */
    @Schema(name = "用户证件号")
    @ApiModelProperty(value = "用户证件号",hidden = true, example = "1234567890")
    private String certificateNum;

    /**
     * 会话id
     */
    @Schema(name = "会话id")
    @ApiModelProperty(value = "用户id",hidden = true, example = "1234567890")
    private String token;


}
