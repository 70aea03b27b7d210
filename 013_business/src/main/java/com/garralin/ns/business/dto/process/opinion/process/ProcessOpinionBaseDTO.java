/*
 * Carries one review opinion on a case instance, with Bean Validation constraints on the required
 * fields, Swagger descriptions for API docs, and Jackson and Spring date formatting. Lombok
 * generates the accessors, equals, hashCode and toString.
 */
package com.garralin.ns.business.dto.process.opinion.process;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * With no explicit constructor, the class has the default no-argument one, which Jackson and
 * Spring data binding can use.
 */
@Data
public class ProcessOpinionBaseDTO {
	@Schema(name = "附件ID")
	@ApiModelProperty(value = "附件ID", required = true, example = "1234567890")
	@NotBlank(message = "附件ID不能为空")
	private String opinionId;
	
	@Schema(name = "实施主体统一社会信用代码")
	@ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
	@NotBlank(message = "实施主体统一社会信用代码不能为空")
	private String deptCode;
	
	@Schema(name = "区域编码")
	@ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
	@NotBlank(message = "区域编码不能为空")
	private String areaCode;
	
	@Schema(name = "办件实例主键ID")
	@ApiModelProperty(value = "办件实例主键ID", required = true, example = "1234567890")
	@NotBlank(message = "办件实例主键ID不能为空")
	private String instanceId;
	
	/**
	 * The description gives a 43-character layout (31 + 8 + 4), but the only check is that the
	 * value is non-blank.
	 */
	@Schema(name = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
	@ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位", required = true, example = "1234567890")
	@NotBlank(message = "政务服务事项办件编号不能为空")
	private String instanceCode;
	
	@Schema(name = "业务动作(数据字典9.38)")
	@ApiModelProperty(value = "业务动作(数据字典9.38)", required = true, example = "1234567890")
	@NotBlank(message = "业务动作不能为空")
	private String eventName;
	
	@Schema(name = "意见内容")
	@ApiModelProperty(value = "意见内容", required = true, example = "意见内容")
	@NotBlank(message = "意见内容不能为空")
	private String opinionContent;
	
	@Schema(name = "审核人名称")
	@ApiModelProperty(value = "审核人名称", required = true, example = "1234567890")
	@NotBlank(message = "审核人名称不能为空")
	private String userName;
	
	@Schema(name = "环节名称")
	@ApiModelProperty(value = "环节名称", required = true, example = "1234567890")
	@NotBlank(message = "环节名称不能为空")
	private String stepName;
	
	/**
	 * Only non-blank is checked, so values other than the two described ones still pass.
	 */
	@Schema(name = "处理结果(‘是’；‘否’)")
	@ApiModelProperty(value = "处理结果(‘是’；‘否’)", required = true, example = "1234567890")
	@NotBlank(message = "处理结果不能为空")
	private String handleResult;
	
	@Schema(name = "环节开始时间")
	@ApiModelProperty(value = "环节开始时间", required = true, example = "2022-06-08 11:44:48")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@NotNull(message = "环节开始时间不能为空")
	private Date beginTime;
	
	@Schema(name = "环节结束时间")
	@ApiModelProperty(value = "环节结束时间", required = true, example = "2022-06-08 11:44:50")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@NotNull(message = "环节结束时间不能为空")
	private Date opinionTime;
	
	/**
	 * From here on, no field has a constraint, so each may be null after binding.
	 */
	@ApiModelProperty(value = "批次号" , example = "2022080301")
	private String cdBatch;
	
	/**
	 * Any string is accepted, not just I, U or D.
	 */
	@ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除" , example = "I")
	private String cdOperation;
	
	/**
	 * This field has no Swagger annotation but uses the same date formats as the step times.
	 */
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date lastUpdateTime;
	
	@ApiModelProperty(value = "备用字段1" , example = "I")
	private String remark1;
	
	@ApiModelProperty(value = "备用字段2" , example = "I")
	private String remark2;
	
	@ApiModelProperty(value = "备用字段3" , example = "I")
	private String remark3;
	
	@ApiModelProperty(value = "备用字段4" , example = "I")
	private String remark4;
	
	@ApiModelProperty(value = "备用字段5" , example = "I")
	private String remark5;
	
	/**
	 * This is a String rather than a boolean, so callers must agree on its values.
	 */
	@ApiModelProperty(value = "是否为最后一个审批节点" , example = "I")
	private String isLastOpinion;
}
