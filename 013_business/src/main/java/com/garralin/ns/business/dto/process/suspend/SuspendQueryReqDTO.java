/*
 * Holds the same four string filters as SuspendPageReqDTO, but extends CommonQueryParam instead of
 * PageParam, for the admin-console list.
 */
package com.garralin.ns.business.dto.process.suspend;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@ApiModel(value = "管理后台 - 办件基本信息分页列表 Request DTO")
public class SuspendQueryReqDTO extends CommonQueryParam {
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "特别程序id")
    @ApiModelProperty(value = "特别程序id", example = "1234567890")
    private String suspendId;

    /**
     * 实施主体统一社会信用代码
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    private String areaCode;

}
