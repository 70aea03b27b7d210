/*
 * Holds optional filters for a paged query; PageParam supplies the paging fields, and
 * @EqualsAndHashCode(callSuper = true) puts them in equals and hashCode, so requests differing
 * only in page are unequal.
 */
package com.garralin.ns.business.dto.process.resume;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ApiModel("办件基本信息后台 - 办件基本信息分页列表 Request DTO")
@EqualsAndHashCode(callSuper = true)
@Data
public class ResumePageReqDTO extends PageParam {

    /**
     * No filter here is validated, so any of them may be null.
     */
    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "特别程序id")
    @ApiModelProperty(value = "特别程序id", example = "1234567890")
    private String suspendId;

    @Schema(name = "特别程序结果id")
    @ApiModelProperty(value = "特别程序结果id", example = "1234567890")
    private String resumeId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    private String areaCode;

}
