/*
 * Holds one attachment record of an approval result. Lombok's @Data generates accessors, equals,
 * hashCode and toString, Swagger annotations describe each field, and Bean Validation constraints
 * apply only when a validator runs on the object.
 */
package com.garralin.ns.business.dto.matter.approve.result;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotBlank;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 审批结果附件基类
 */
@Data
public class ApproveResultBaseDTO {

    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @ApiModelProperty(value = "附件id（唯一id）", required = true, example = "1234567890")
    @NotBlank(message = "附件id不能为空")
    private String attachId;

    /**
     * Only non-blankness is checked, so a code outside the listed values still passes.
     */
    @ApiModelProperty(value = "附件编码（000002：空白模板000003:示范文本;000006:办事指南流程图 000007: 结果样本）", required = true, example = "1234567890")
    @NotBlank(message = "附件编码不能为空")
    private String attachCode;

    @ApiModelProperty(value = "清单材料表id", required = true, example = "1234567890")
    @NotBlank(message = "清单材料表id不能为空")
    private String businessId;

    @ApiModelProperty(value = "附件名称", required = true, example = "1234567890")
    @NotBlank(message = "附件名称不能为空")
    private String attachName;

    @ApiModelProperty(value = "附件后缀", required = true, example = "1234567890")
    @NotBlank(message = "附件后缀不能为空")
    private String attachType;

    @ApiModelProperty(value = "附件路径", required = true, example = "1234567890")
    @NotBlank(message = "附件路径不能为空")
    private String attachPath;

    @ApiModelProperty(value = "附件大小", example = "1")
    @DecimalMin("0")
    private BigDecimal attachSize;

    /**
     * The flag is a String, and any non-blank value passes, not just "0" or "1".
     */
    @ApiModelProperty(value = "附件是否已删除;0：未删除；1：已删", required = true, example = "0")
    @NotBlank(message = "附件是否已删除不能为空")
    private String isDelete;

    /**
     * Likewise, only blankness is checked, not membership in "1" or "2".
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", required = true, example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;
}
