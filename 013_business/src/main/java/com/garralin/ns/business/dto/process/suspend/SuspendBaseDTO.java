/*
 * Carries the data of one special-procedure request on a business instance, as bound from JSON or
 * from form parameters, with Lombok generating getters, setters, equals, hashCode and toString.
 * The Bean Validation constraints take effect only when the object is validated, for example
 * through @Valid, and the Swagger annotations only shape the generated API documentation. Both
 * Date fields use the same text format.
 */
package com.garralin.ns.business.dto.process.suspend;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 特别程序
 */
@Data
public class SuspendBaseDTO {

    @Schema(name = "特别程序id")
    @ApiModelProperty(value = "特别程序id", required = true, example = "1234567890")
    @NotBlank(message = "特别程序id不能为空")
    private String suspendId;

    @Schema(name = "实施主体统一社会信用代码")
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @Schema(name = "区域编码")
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @Schema(name = "办件实例ID")
    @ApiModelProperty(value = "办件实例ID", required = true, example = "1234567890")
    @NotBlank(message = "办件实例ID不能为空")
    private String instanceId;

    @Schema(name = "办件编码")
    @ApiModelProperty(value = "办件编码", required = true, example = "1234567890")
    @NotBlank(message = "办件编码不能为空")
    private String instanceCode;

    @Schema(name = "特别程序申请种类")
    @ApiModelProperty(value = "特别程序申请种类", required = true, example = "1234567890")
    @NotBlank(message = "特别程序申请种类")
    private String specialType;

    /**
     * The documented text ties this value to specialType, but nothing here checks that the two
     * agree.
     */
    @Schema(name = "特别程序申请名称")
    @ApiModelProperty(value = "当SPECIAL_TYPE=1时，填’延长审批’，SPECIAL_TYPE=2时，填’除延长审批外的其他情况’", required = true, example = "地方目录编码")
    @NotBlank(message = "特别程序申请名称不能为空")
    private String specialName;

    @Schema(name = "申请依据")
    @ApiModelProperty(value = "申请依据", required = true, example = "申请依据")
    @NotBlank(message = "申请依据不能为空")
    private String startReason;

    /**
     * In JSON, text in the yyyy-MM-dd HH:mm:ss pattern is read as GMT+8 time, so a time of
     * 09:30:00 becomes 01:30 UTC; the form-binding pattern names no zone, so it uses the server
     * default.
     */
    @Schema(name = "特别程序开始时间")
    @ApiModelProperty(value = "特别程序开始时间", required = true, example = "特别程序开始时间")
    @NotNull(message = "特别程序开始时间不能为空")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;

    /**
     * Only null is rejected, so a limit of zero or a negative limit passes validation.
     */
    @Schema(name = "特别程序申请时限")
    @ApiModelProperty(value = "特别程序申请时限", required = true, example = "特别程序申请时限")
    @NotNull(message = "特别程序申请时限不能为空")
    private Integer specialTimeLimit;

    @Schema(name = "特别程序批准人")
    @ApiModelProperty(value = "特别程序批准人", required = true, example = "特别程序批准人")
    @NotBlank(message = "特别程序批准人不能为空")
    private String approveUser;

    /**
     * Optional: with no constraint, null is accepted here and for suspendUserName.
     */
    @Schema(name = "特别程序批准人电话")
    @ApiModelProperty(value = "特别程序批准人电话", example = "特别程序批准人电话")
    private String approveUserTel;

    @Schema(name = "操作人")
    @ApiModelProperty(value = "操作人", example = "操作人")
    private String suspendUserName;

    @Schema(name = "特别程序环节名称")
    @ApiModelProperty(value = "特别程序环节名称", required = true, example = "特别程序环节名称")
    @NotBlank(message = "特别程序环节名称不能为空")
    private String actionName;



	/**
	 * This sync block and the remark fields carry no constraints, so null or any text, including
	 * values other than I, U and D for cdOperation, passes validation.
	 */
	@ApiModelProperty(value = "批次号", example = "2022080301")
	private String cdBatch;

	@ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
	private String cdOperation;

	/**
	 * Uses the same JSON and form formats as startDate, but may be null.
	 */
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
