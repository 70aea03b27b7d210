/*
 * Query filters for a paged list of case instances, adding serial number, instance id, keyword,
 * state, applicant certificate number and business type to the paging fields inherited from
 * PageParam; no field carries validation constraints, so any may be null.
 */
package com.garralin.ns.business.dto.usercenter;

import com.garralin.ns.business.dto.base.PageParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true makes equals and hashCode include PageParam's fields, so two requests that
 * differ only in paging are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "办件基本信息后台 - 办件基本信息分页列表 Request DTO")
public class MyDoPageReqDTO extends PageParam {

    /**
     * 案件流水号
     */
    @ApiModelProperty(value = "案件流水号", example = "1234567890")
    private String serialNumber;

    /**
     * 办件实例主键ID
     */
    @ApiModelProperty(value = "办件实例主键ID", example = "1234567890")
    private String instanceId;


    /**
     * 查询关键字
     */
    @ApiModelProperty(value = "查询关键字", example = "1234567890")
    private String search;


    /**
     * 案件状态:1 待受理 2 待审核 3 已办结(包含正常办结与退窗办结) 4 待处理(只是补正补齐的案件) 5 代缴费(暂时不处理)
     */
    @ApiModelProperty(value = "案件状态:1 待受理 2 待审核 3 已办结(包含正常办结与退窗办结) 4 待处理(只是补正补齐的案件) 5 代缴费(暂时不处理)", example = "1234567890")
    private Integer instanceState;

    /**
     * 申请人证件号
     */
    @ApiModelProperty(value = "申请人证件号", hidden = true)
    private String certificateNum;

    /**
     * 业务类型
     */
    @ApiModelProperty(value = "业务类型", example = "0")
    private String businessType;
}
