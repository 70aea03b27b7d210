/*
 * Groups approval matters under one catalog entry, identified by its id, code and name, and holds
 * the matters as a list of ApproveInfoChildVO for API responses.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 事项处理vo
 *
 */
@Data
@ApiModel(value = "事项处理vo")
public class ApproveInfoHandleVO {
    @Schema(name = "目录id")
    @ApiModelProperty(value = "目录id", example = "123456789")
    private String rightsId;

    @Schema(name = "目录编码")
    @ApiModelProperty(value = "目录编码", example = "123456789")
    private String rightsCode;

    @Schema(name = "目录名称")
    @ApiModelProperty(value = "目录名称", example = "123456789")
    private String rightsName;

    /**
     * approveTotal is set on its own; nothing here derives it from the size of
     * approveInfoChildVOList, so code that fills this object sets both.
     */
    @Schema(name = "事项数量")
    @ApiModelProperty(value = "事项数量", example = "12")
    private Integer approveTotal;

    @Schema(name = "事项列表")
    @ApiModelProperty(value = "事项列表")
    private List<ApproveInfoChildVO> approveInfoChildVOList;


}
