/*
 * Carries the same seven filter fields as InstancePageReqDTO but inherits from CommonQueryParam
 * rather than PageParam. Lombok generates accessors and toString, and because callSuper = true,
 * equals and hashCode also compare the inherited state. As in InstancePageReqDTO, certificateNum
 * is hidden only from the Swagger 2 model.
 */
package com.garralin.ns.business.dto.process.instance;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 办件基本信息分页列表 Request DTO
 */
@ApiModel("管理后台 - 办件基本信息分页列表 Request DTO")
@EqualsAndHashCode(callSuper = true)
@Data
public class InstanceQueryReqDTO extends CommonQueryParam {

    /**
     * Each filter is a nullable String with no validation here, and the example values only feed
     * the generated API docs.
     */
    @Schema(name = "案件流水号")
    @ApiModelProperty(value = "案件流水号", example = "1234567890")
    private String serialNumber;

    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID", example = "1234567890")
    private String instanceId;

    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项编码", example = "1234567890")
    private String approveCode;

    @Schema(name = "基本编码")
    @ApiModelProperty(value = "基本编码", example = "1234567890")
    private String rightsCode;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", example = "1234567890")
    private String deptCode;

    @Schema(name = "事项名称")
    @ApiModelProperty(value = "事项名称", example = "审核")
    private String approveName;

    /** 用户证件号 */
    @Schema(name = "用户证件号")
    @ApiModelProperty(value = "用户证件号", hidden = true, example = "123456")
    private String certificateNum;

}
