/*
 * Carries one special-procedure result record, with Lombok @Data generating accessors, equals,
 * hashCode and toString. Bean Validation rejects it when any of the six identifier strings is
 * blank or endDate is null, but only where a caller triggers validation. All other fields are
 * optional.
 */
package com.garralin.ns.business.dto.process.resume;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
* @Title: ResumeBaseDTO
*/
@Data
public class ResumeBaseDTO {

    @Schema(name = "特别程序结果id")
    @ApiModelProperty(value = "特别程序结果id", required = true, example = "1234567890")
    @NotBlank(message = "特别程序结果id不能为空")
    private String resumeId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @Schema(name = "特别程序id")
    @ApiModelProperty(value = "特别程序id", required = true, example = "1234567890")
    @NotBlank(message = "特别程序id不能为空")
    private String suspendId;

    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例ID不能为空")
    private String instanceId;

    @Schema(name = "办件编码")
    @ApiModelProperty(value = "办件编码", required = true, example = "1234567890")
    @NotBlank(message = "办件编码不能为空")
    private String instanceCode;

    @Schema(name = "特别程序结果")
    @ApiModelProperty(value = "特别程序结果", example = "1234567890")
    private String specialResult;

    @Schema(name = "特别程序结束时间")
    @ApiModelProperty(value = "特别程序结束时间", required = true, example = "特别程序结束时间")
    @NotNull(message = "特别程序结束时间不能为空")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endDate;

    @Schema(name = "操作人名称")
    @ApiModelProperty(value = "操作人名称", example = "操作人名称")
    private String resumeUserName;

    @Schema(name = "备注")
    @ApiModelProperty(value = "备注", example = "备注")
    private String remark;

    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;

    /**
     * By its documented values, I, U or D says whether the record is inserted, updated or deleted;
     * nothing here checks the letter.
     */
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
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
