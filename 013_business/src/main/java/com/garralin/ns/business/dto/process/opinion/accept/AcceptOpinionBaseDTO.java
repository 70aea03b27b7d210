package com.garralin.ns.business.dto.process.opinion.accept;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 受理意见基础的数据结构
 *
 */
@Data
public class AcceptOpinionBaseDTO {



    /**
     * 附件ID
     */
    @Schema(name = "附件ID")
    @ApiModelProperty(value = "附件ID", required = true, example = "1234567890")
    @NotBlank(message = "附件ID不能为空")
    private String opinionId;


    /**
     * 实施主体统一社会信用代码
     */
    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;


    /**
     * 区域编码
     */
    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;


    /**
     * 办件实例主键ID
     */
    @Schema(name = "办件实例主键ID")
    @ApiModelProperty(value = "办件实例主键ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例主键ID不能为空")
    private String instanceId;

    /**
     *政务服务事项办件编号
     */
    @Schema(name = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+"+
            "4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+"+
            "4 位顺序号三部分组成新的办件编号（4位顺序号），共43位", required = true, example = "1234567890")
    @NotBlank(message = "政务服务事项办件编号不能为空")
    private String instanceCode;

    /**
     * 项目状态(1受理；2不予受理；3补正补齐；)
     */
    @Schema(name = "项目状态")
    @ApiModelProperty(value = "项目状态(1受理；2不予受理；3补正补齐；)", required = true, example = "1234567890")
    @NotBlank(message = "项目状态ID不能为空")
    private String projectState;

    /**
     * 不予受理或补正补齐原因(若PROJECT_STATE为2或3时，此字段为必填)
     */
    @Schema(name = "不予受理或补正补齐原因(若PROJECT_STATE为2或3时，此字段为必填)")
    @ApiModelProperty(value = "不予受理或补正补齐原因(若PROJECT_STATE为2或3时，此字段为必填)", example = "1234567890")
    private String notAcceptReason;

    /**
     * 补正补齐时间(若PROJECT_STATE为3时，此字段为必填) yyyy-MM-dd HH:mm:ss格式
     */
    @Schema(name = "补正补齐时间(若PROJECT_STATE为3时，此字段为必填) ")
    @ApiModelProperty(value = "补正补齐时间(若PROJECT_STATE为3时，此字段为必填) ", example = "1234567890")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date correctionTime;

    /**
     * 意见内容
     */
    @Schema(name = "意见内容")
    @ApiModelProperty(value = "意见内容", required = true, example = "意见内容")
    @NotBlank(message = "意见内容不能为空")
    private String opinionContent;

    /**
     * 受理人名称
     */
    @Schema(name = "受理人名称")
    @ApiModelProperty(value = "受理人名称", required = true, example = "受理人名称")
    @NotBlank(message = "受理人名称不能为空")
    private String userName;

    /**
     * 受理或不予受理时间  yyyy-MM-dd HH:mm:ss格式
     */
    @Schema(name = "受理或不予受理时间")
    @ApiModelProperty(value = "受理或不予受理时间", required = true, example = "1234567890")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @NotNull(message = "受理或不予受理时间不能为空")
    private Date acceptTime;


    /**
     * 批次号
     */
    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;

    /**
     * 同步类型（I-插入，U-更新，D-删除）
     */
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;

    /**
     * 最后更新时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;

    /**
     * 备用字段1
     */
    @ApiModelProperty(value = "备用字段1", example = "I")
    private String remark1;

    /**
     * 备用字段2
     */
    @ApiModelProperty(value = "备用字段2", example = "I")
    private String remark2;

    /**
     * 备用字段3
     */
    @ApiModelProperty(value = "备用字段3", example = "I")
    private String remark3;

    /**
     * 备用字段4
     */
    @ApiModelProperty(value = "备用字段4", example = "I")
    private String remark4;

    /**
     * 备用字段5
     */
    @ApiModelProperty(value = "备用字段5", example = "I")
    private String remark5;

}
