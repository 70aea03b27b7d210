/*
 * Holds the input for updating a subscription: id is required here and a status replaces the
 * source, and all five fields are rejected when blank.
 */
package com.garralin.ns.business.dto.process.subscribe;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
@ApiModel("管理后台 - 预约新增 Request DTO")
public class UpdateSubscribeDTO {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "id", required = true)
    @NotBlank(message = "id不能为空")
    private String id;

    @ApiModelProperty(value = "预约配置id", required = true)
    @NotBlank(message = "预约配置id不能为空")
    private String subscribeConfigId;

    @ApiModelProperty(value = "事项id", required = true)
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    /**
     * Only blankness is checked, so a value outside N, Y, C and T still passes validation here.
     */
    @ApiModelProperty(value = "预约状态(N新增；Y:已取号；C:已取消；T:过期)", required = true)
    @NotBlank(message = "预约状态不能为空")
    private String status;

    /**
     * The date stays a string, and its format is not validated.
     */
    @ApiModelProperty(value = "预约日期", required = true)
    @NotBlank(message = "预约日期不能为空")
    private String subscribeDate;
}
