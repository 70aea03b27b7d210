/*
 * Holds one fee item for an approval matter, with Lombok generating getters, setters, equals,
 * hashCode and toString from the fields. The NotBlank checks run only when a caller triggers Bean
 * Validation, so unvalidated instances may hold nulls anywhere.
 */
package com.garralin.ns.business.dto.matter.approve.charge;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ApproveChargeBaseDTO {

    /**
     * NotBlank rejects null, empty and whitespace-only values alike.
     */
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;
    @ApiModelProperty(value = "唯一id", required = true, example = "1234567890")
    @NotBlank(message = "唯一id不能为空")
    private String rowGuid;
    @ApiModelProperty(value = "事项唯一标识", required = true, example = "1234567890")
    @NotBlank(message = "事项唯一标识不能为空")
    private String approveGuid;
    @ApiModelProperty(value = "事项id", required = true, example = "1234567890")
    @NotBlank(message = "事项id不能为空")
    private String approveId;
    @ApiModelProperty(value = "事项编码", required = true, example = "1234567890")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;
    /**
     * No constraint, so this and the other unannotated fields may arrive null.
     */
    @ApiModelProperty(value = "业务办理项编码", example = "1234567890")
    private String taskHandleItem;
    @ApiModelProperty(value = "收费项目名称", required = true, example = "1234567890")
    @NotBlank(message = "收费项目名称不能为空")
    private String feeName;
    @ApiModelProperty(value = "收费标准", required = true, example = "1234567890")
    @NotBlank(message = "收费标准不能为空")
    private String feeStand;
    @ApiModelProperty(value = "收费依据", example = "1234567890")
    private String byLaw;
    /**
     * Stored as text; no constraint limits it to the documented values.
     */
    @ApiModelProperty(value = "是否允许减免（1:是;0:否）", example = "1234567890")
    private String isDesc;
    @ApiModelProperty(value = "允许减免依据", example = "1234567890")
    private String descExplain;
    @ApiModelProperty(value = "备注", example = "1234567890")
    private String remark;
    /**
     * Boxed so an absent ordering value stays null rather than zero.
     */
    @ApiModelProperty(value = "排序", example = "1234567890")
    private Integer orderNum;
    /**
     * Only presence is checked; values other than 1 or 2 pass validation.
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", required = true, example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;

}
