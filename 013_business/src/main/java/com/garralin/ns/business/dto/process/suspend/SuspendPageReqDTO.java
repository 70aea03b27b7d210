/*
 * Carries paged-list filters for special-procedure records (case instance ID, special-procedure
 * ID, the implementing body's unified social credit code and area code) on top of PageParam's
 * paging fields.
 */
package com.garralin.ns.business.dto.process.suspend;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the inherited paging fields, so two
 * requests that differ only in page are unequal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ApiModel(value = "办件基本信息后台 - 办件基本信息分页列表 Request DTO")
public class SuspendPageReqDTO extends PageParam {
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
