/*
 * Holds a paged-query request's identifier and code strings on top of the fields inherited from
 * CommonQueryParam. Lombok generates the accessors, and equality also covers the inherited fields.
 */
package com.garralin.ns.business.dto.process.resume;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equals and hashCode include CommonQueryParam's state, so two requests with equal
 * ids but different inherited values are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel("管理后台 - 办件基本信息分页列表 Request DTO")
public class ResumeQueryReqDTO extends CommonQueryParam {

    /**
     * None of these five fields has a validation constraint, so each may arrive null or blank.
     */
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID",example = "1234567890" )
    private String instanceId;

    @Schema(name = "特别程序id")
    @ApiModelProperty(value = "特别程序id",example = "1234567890" )
    private String suspendId;

    @Schema(name = "特别程序结果id")
    @ApiModelProperty(value = "特别程序结果id",example = "1234567890" )
    private String resumeId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码",example = "1234567890" )
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码",example = "审核" )
    private String areaCode;

}
