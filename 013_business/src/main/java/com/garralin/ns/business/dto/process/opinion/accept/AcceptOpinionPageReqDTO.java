/*
 * Request object for a paged listing: optional string filters added to the paging fields inherited
 * from PageParam, with the Size limits enforced only when a caller validates it.
 */
package com.garralin.ns.business.dto.process.opinion.accept;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "办件基本信息后台 - 办件基本信息分页列表 Request DTO")
public class AcceptOpinionPageReqDTO extends PageParam {

    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "受理ID")
    @ApiModelProperty(value = "受理ID", example = "1234567890")
    private String opinionId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    @Size(max = 32, message = "实施主体统一社会信用代码长度不能超过32个字符")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    @Size(max = 512, message = "区域编码长度不能超过512个字符")
    private String areaCode;


}
