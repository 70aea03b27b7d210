/*
 * Query object with the same four string filters as the paged request, but built on
 * CommonQueryParam and carrying no length constraints, so any length is accepted.
 */
package com.garralin.ns.business.dto.process.opinion.accept;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "管理后台 - 办件基本信息分页列表 Request DTO")
public class AcceptOpinionQueryReqDTO extends CommonQueryParam {
    /**
     * Each filter stays null when the request leaves it out.
     */
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "受理ID")
    @ApiModelProperty(value = "受理ID", example = "1234567890")
    private String opinionId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    private String areaCode;

}
