/*
 * Carries one submitted material record of a case instance through JSON, form binding and Bean
 * Validation, and Lombok generates its accessors, equals, hashCode and toString. NotBlank fields
 * reject null, empty and whitespace-only strings, but only when a caller triggers validation, for
 * example with @Valid.
 */
package com.garralin.ns.business.dto.process.instance.material;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class InstanceMaterialBaseDTO {

    @Schema(name = "材料实例ID")
    @ApiModelProperty(value = "材料实例ID", required = true, example = "1234567890")
    @NotBlank(message = "材料实例ID不能为空")
    private String materialInsId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @Schema(name = "事项材料ID")
    @ApiModelProperty(value = "事项材料ID", required = true, example = "1234567890")
    @NotBlank(message = "事项材料ID不能为空")
    private String materialId;

    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例主键ID不能为空")
    private String instanceId;

    /**
     * NotBlank only checks that a value is present; no constraint here checks the 31 + 8 + 4 = 43
     * character layout.
     */
    @Schema(name = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位", required = true, example = "1234567890")
    @NotBlank(message = "政务服务事项办件编号不能为空")
    private String instanceCode;

    @Schema(name = "材料名称")
    @ApiModelProperty(value = "材料名称", required = true, example = "1234567890")
    @NotBlank(message = "材料名称不能为空")
    private String materialName;

    /**
     * Has no constraint, so it may be null, zero or negative.
     */
    @Schema(name = "材料份数")
    @ApiModelProperty(value = "材料份数", example = "1")
    private Integer copiesNum;

    /**
     * JsonFormat governs JSON text and DateTimeFormat governs form or query binding; JSON reads
     * the wall time as GMT+8, so 14:05:00 there becomes 06:05:00 UTC.
     */
    @Schema(name = "提交时间")
    @ApiModelProperty(value = "提交时间（YYYY-MM-DD hh:mm:ss）",  required = true, example = "01")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @NotNull(message = "提交时间不能为空")
    private Date submitTime;

    @Schema(name = "排序")
    @ApiModelProperty(value = "排序", example = "1")
    private Integer orderNum;

    @Schema(name = "提交状态")
    @ApiModelProperty(value = "提交状态", required = true, example = "1")
    @NotBlank(message = "提交状态不能为空")
    private String submitState;

    /**
     * Several paths share this one string, so splitting on commas gives one entry per file.
     */
    @Schema(name = "附件路径")
    @ApiModelProperty(value = "附件在省文件服务器的存储路径，多个路径用英文逗号隔开", example = "1234567890")
    private String materialPath;


    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;

    /**
     * This is a plain String, so values other than I, U or D still pass binding and validation.
     */
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;

    /**
     * Uses the same formats as submitTime but has no NotNull, so it may be absent.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;

    @ApiModelProperty(value = "备用字段1", example = "I")
    private String remark1;

    @ApiModelProperty(value = "备用字段2", example = "I")
    private String remark2;

    @ApiModelProperty(value = "备用字段3", example = "I")
    private String remark3;

    @ApiModelProperty(value = "备用字段4", example = "I")
    private String remark4;

    @ApiModelProperty(value = "备用字段5", example = "I")
    private String remark5;
}
