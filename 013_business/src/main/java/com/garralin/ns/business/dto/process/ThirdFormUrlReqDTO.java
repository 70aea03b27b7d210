/*
 * Holds a request naming an item, a case, the case name and its serial number. Bean Validation
 * rejects it when any required field is null, empty or only whitespace.
 */
package com.garralin.ns.business.dto.process;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * No constructor is declared, so the implicit no-arg one is used when binding.
 */
@Data
@ApiModel("后台 - 创建 Request VO")
public class ThirdFormUrlReqDTO {

    @Schema(name="事项id")
    @ApiModelProperty(value = "事项id", required = true, example = "1")
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    @Schema(name="事项编码")
    @ApiModelProperty(value = "事项编码", required = true, example = "1")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;

    @Schema(name="案卷id")
    @ApiModelProperty(value = "案卷id", required = true, example = "1")
    @NotBlank(message = "案卷id不能为空")
    private String instanceId;

    @Schema(name="用户会话token")
    @ApiModelProperty(value = "用户会话token", hidden = true, example = "1")
    private String token;

    @Schema(name = "案件名称")
    @ApiModelProperty(value = "案件名称", required = true, example = "1")
    @NotBlank(message = "案件名称不能为空")
    private String instanceName;

    @Schema(name = "案件流水号")
    @ApiModelProperty(value = "案件流水号", required = true, example = "1")
    @NotBlank(message = "案件流水号不能为空")
    private String serialNumber;

}
