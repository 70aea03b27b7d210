/*
 * Holds the input for creating a subscription: four required strings are checked by Bean
 * Validation, plus an id hidden from the API docs.
 */
package com.garralin.ns.business.dto.process.subscribe;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
@ApiModel("管理后台 - 预约新增 Request DTO")
public class AddSubscribeDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the four fields below, the id is hidden from the generated docs and has no
     * constraint.
     */
    @ApiModelProperty(hidden = true)
    private String id;

    @ApiModelProperty(value = "预约配置id", required = true)
    @NotBlank(message = "预约配置id不能为空")
    private String subscribeConfigId;

    @ApiModelProperty(value = "事项id", required = true)
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    /**
     * The date stays a plain string, and its format is not checked here.
     */
    @ApiModelProperty(value = "预约日期", required = true)
    @NotBlank(message = "预约日期不能为空")
    private String subscribeDate;

    @ApiModelProperty(value = "预约来源", required = true)
    @NotBlank(message = "预约来源不能为空")
    private String subscribeSource;
}
