/*
 * Carries a paged list request: four optional text filters plus the paging fields inherited from
 * PageParam. Lombok generates the accessors, and equality also compares the inherited fields.
 */
package com.garralin.ns.business.dto.process.opinion.process;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @ClassName ProcessOpinionPageReqDTO.java
 * @Description 办件基本信息后台 - 办件基本信息分页列表 Request DTO
 */
@ApiModel(value = "办件基本信息后台 - 办件基本信息分页列表 Request DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class ProcessOpinionPageReqDTO extends PageParam {

    /**
     * Each field is labelled twice, once for Swagger 2 and once for OpenAPI 3, so either
     * documentation generator shows it.
     */
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "受理ID")
    @ApiModelProperty(value = "受理ID", example = "1234567890")
    private String opinionId;

    /**
     * Kept as a String because a unified social credit code can contain letters.
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    private String areaCode;

}
