/*
 * Holds the same five catalog filters and length limits as ApproveInfoPageReqDTO but extends
 * CommonQueryParam instead of PageParam. A change to one filter set must therefore be copied to
 * the other by hand. equals and hashCode include the inherited fields.
 */
package com.garralin.ns.business.dto.matter.approve.info;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ApiModel("管理后台 - 目录清单分页列表 Request DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class ApproveInfoQueryReqDTO extends CommonQueryParam {


	/**
	 * Allows up to 64 characters. A 65-character id fails validation with the message given here,
	 * while a null or empty value passes.
	 */
	@Schema(name = "目录ID记录唯一标识")
	@ApiModelProperty(value = "目录ID记录唯一标识", example = "1234567890")
	@Size(max = 64, message = "目录ID记录唯一标识长度不能超过64个字符")
	private String rightsId;

	@Schema(name = "基本编码")
	@ApiModelProperty(value = "基本编码", example = "1234567890")
	@Size(max = 64, message = "基本编码长度不能超过64个字符")
	private String rightsCode;

	@Schema(name = "目录父编码")
	@ApiModelProperty(value = "目录父编码", example = "1234567890")
	@Size(max = 64, message = "目录父编码长度不能超过64个字符")
	private String parentCode;

	@Schema(name = "事项名称")
	@ApiModelProperty(value = "事项名称", example = "审核")
	@Size(max = 512, message = "事项名称长度不能超过512个字符")
	private String approveName;

	/**
	 * Limited to 16 characters, unlike the 512 allowed for approveName above.
	 */
	@Schema(name = "事项类型")
	@ApiModelProperty(value = "事项类型", example = "01")
	@Size(max = 16, message = "事项类型长度不能超过16个字符")
	private String typeCode;

}
