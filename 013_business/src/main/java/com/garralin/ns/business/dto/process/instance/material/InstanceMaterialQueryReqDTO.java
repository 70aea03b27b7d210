/*
 * Holds the four string filters for a material query: instance ID, instance code, the implementing
 * body's unified social credit code and area code. It has the same fields as
 * InstanceMaterialPageReqDTO but extends CommonQueryParam instead of PageParam, so any query
 * settings come from that base class.
 */
package com.garralin.ns.business.dto.process.instance.material;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, the Lombok-generated equals and hashCode include the fields inherited
 * from CommonQueryParam as well as the four filters here. Changing the base class or these
 * annotations changes when two requests compare equal.
 */
@ApiModel("管理后台 - 办件材料基本信息分页列表 Request DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class InstanceMaterialQueryReqDTO extends CommonQueryParam {

    /**
     * 办件实例主键ID
     */
    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID", example = "1234567890")
    private String instanceId;

    /**
     * 办件编码
     */
    @Schema(name = "办件编码")
    @ApiModelProperty(value = "办件编码", example = "1234567890")
    private String instanceCode;

    /**
     * 实施主体统一社会信用代码
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    /**
     * 区域编码
     */
    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", example = "审核")
    private String areaCode;
}
