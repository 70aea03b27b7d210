/*
 * Holds the same four length-checked filters as the paged attachment-result request, but it
 * inherits from CommonQueryParam rather than PageParam, so the two types are not interchangeable.
 */
package com.garralin.ns.business.dto.process.attach.result;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code include the fields inherited from CommonQueryParam as well as the four
 * declared below.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel("管理后台 - 办件基本信息分页列表 Request DTO")
public class AttachResultQueryReqDTO extends CommonQueryParam {
    @Schema(name = "附件ID")
    @ApiModelProperty(value = "附件ID", example = "1234567890")
    @Size(max = 64, message = "附件ID长度不能超过64个字符")
    private String attachId;
    /**
     * 办件实例ID
     */
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    @Size(max = 64, message = "办件实例ID长度不能超过64个字符")
    private String instanceId;
    /**
     * 实施主体统一社会信用代码
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    @Size(max = 32, message = "实施主体统一社会信用代码长度不能超过32个字符")
    private String deptCode;
    /**
     * 区域编码
     */
    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    @Size(max = 512, message = "区域编码长度不能超过512个字符")
    private String areaCode;
}
