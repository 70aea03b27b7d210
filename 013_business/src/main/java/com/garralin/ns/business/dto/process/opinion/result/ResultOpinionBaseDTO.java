/*
 * Carries one process-opinion result record between the web layer and its callers, with fields for
 * the record's ids, codes, status, opinion text, completion data, result certificates and sync
 * metadata. Lombok generates the accessors, equality and text form. The NotBlank constraints take
 * effect only when a validator runs on the object, such as through a @Valid parameter. Both dates
 * use the same text pattern for JSON and for request-parameter binding, and JSON reads and writes
 * them in GMT+8.
 */
package com.garralin.ns.business.dto.process.opinion.result;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Equality and hash code cover every field, so two records that differ only in lastUpdateTime are
 * not equal.
 */
@Data
@ToString
@EqualsAndHashCode
public class ResultOpinionBaseDTO {

    @Schema(name = "附件ID")
    @ApiModelProperty(value = "附件ID",required = true,example = "1234567890")
    @NotBlank(message = "附件ID不能为空")
    private String opinionId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码",required = true,example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码",required = true,example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID",required = true,example = "1234567890")
    @NotBlank(message = "办件实例主键ID不能为空")
    private String instanceId;

    /**
     * The constraint checks only that the value is not blank; the documented 43-character layout
     * is not checked here.
     */
    @Schema(name = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位",required = true,example = "1234567890")
    @NotBlank(message = "政务服务事项办件编号不能为空")
    private String instanceCode;

    /**
     * NotBlank accepts any non-blank text, so values outside the documented states still pass
     * validation.
     */
    @Schema(name = "项目状态(6办结；7作废办结；8退窗办结)")
    @ApiModelProperty(value = "项目状态(6办结；7作废办结；8退窗办结)",required = true,example = "1234567890")
    @NotBlank(message = "项目状态不能为空")
    private String projectState;

    @Schema(name = "业务动作(数据字典9.38)")
    @ApiModelProperty(value = "业务动作(数据字典9.38)",required = true,example = "1234567890")
    @NotBlank(message = "业务动作不能为空")
    private String eventName;

    @Schema(name = "意见内容")
    @ApiModelProperty(value = "意见内容",required = true,example = "意见内容")
    @NotBlank(message = "意见内容不能为空")
    private String opinionContent;

    @Schema(name = "办结人名称")
    @ApiModelProperty(value = "办结人名称",required = true,example = "1234567890")
    @NotBlank(message = "办结人名称不能为空")
    private String endName;

    /**
     * This field has no NotBlank constraint, so it may be null after validation passes.
     */
    @Schema(name = "办结时间")
    @ApiModelProperty(value = "办结时间",example = "2022-06-06 10:46:45")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date endDate;

    /**
     * Several certificate names stay together in one string, and nothing in this class splits them
     * on the separator.
     */
    @Schema(name = "结果证照名称")
    @ApiModelProperty(value = "结果证照名称，结果证照名称可填入多个结果证照名称，用符号“^”隔开",example = "1234567890")
    private String resultCertName;

    @Schema(name = "结果证照编号")
    @ApiModelProperty(value = "结果证照编号，结果证照编号可填入多个结果证照名称，用符号“^”隔开",example = "1234567890")
    private String resultCertNo;

    /**
     * This flag is text, not a boolean, and only a blank value is rejected.
     */
    @Schema(name = "是否快递递送结果（1，是；2，否）")
    @ApiModelProperty(value = "是否快递递送结果（1，是；2，否）",required = true,example = "1")
    @NotBlank(message = "是否快递递送结果不能为空")
    private String isDeliveryResults;

    @Schema(name = "满意度")
    @ApiModelProperty(value = "满意度",example = "1234567890")
    private String satisfaction;

    /**
     * The batch, operation and update-time fields carry no validation constraints, so each may be
     * null.
     */
    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;
    /**
     * The five spare fields have no constraints and may hold any text or null.
     */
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
