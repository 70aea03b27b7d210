/*
 * Carries the shared fields of a rights-exercise matter between API callers and the service layer
 * as a plain bean, with Lombok generating getters, setters, equals, hashCode and toString over its
 * fields. When the object is validated, Bean Validation rejects blank required fields and
 * over-long strings. Jackson and Spring annotations fix the text form of the two dates, and
 * Swagger annotations only describe fields in the API docs.
 */
package com.garralin.ns.business.dto.matter.rights.info;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 行使权力事项-共用DTO
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RightsInfoBaseDTO {

    @Schema(name = "目录ID记录唯一标识")
    @ApiModelProperty(value = "目录ID记录唯一标识",required = true,example = "1234567890")
    @NotBlank(message = "目录ID记录唯一标识不能为空")
    @Size(max = 64,message = "目录ID记录唯一标识长度不能超过64个字符")
    private String rightsId;

    @Schema(name = "基本编码")
    @ApiModelProperty(value = "基本编码",required = true,example = "1234567890")
    @NotBlank(message = "基本编码不能为空")
    @Size(max = 64,message = "基本编码长度不能超过64个字符")
    private String rightsCode;

    @Schema(name = "目录父编码")
    @ApiModelProperty(value = "目录父编码",example = "1234567890")
    @Size(max = 64,message = "目录父编码长度不能超过64个字符")
    private String parentCode;

    @Schema(name = "事项名称")
    @ApiModelProperty(value = "事项名称",required = true,example = "审核")
    @NotBlank(message = "事项名称不能为空")
    @Size(max = 512,message = "事项名称长度不能超过512个字符")
    private String rightsName;

    @Schema(name = "事项英文名称（获取事项名称拼音首字母）")
    @ApiModelProperty(value = "事项英文名称（获取事项名称拼音首字母）",example = "SH")
    @Size(max = 128,message = "事项英文名称长度不能超过128个字符")
    private String rightsEngName;

    @Schema(name = "事项类型")
    @ApiModelProperty(value = "事项类型",required = true,example = "01")
    @NotBlank(message = "事项类型不能为空")
    @Size(max = 16,message = "事项类型长度不能超过16个字符")
    private String typeCode;

    @Schema(name = "目录状态")
    @ApiModelProperty(value = "目录状态",required = true,example = "0")
    @NotBlank(message = "目录状态不能为空")
    @Size(max = 16,message = "目录状态长度不能超过16个字符")
    private String rightsState;

    @Schema(name = "父事项名称")
    @ApiModelProperty(value = "父事项名称",example = "行政审批")
    @Size(max = 512,message = "父事项名称长度不能超过512个字符")
    private String parentName;

    @Schema(name = "行业编码")
    @ApiModelProperty(value = "行业编码",example = "02")
    @Size(max = 16,message = "行业编码长度不能超过16个字符")
    private String industryCode;

    @Schema(name = "行业名称")
    @ApiModelProperty(value = "行业名称",example = "0")
    @Size(max = 256,message = "行业名称长度不能超过256个字符")
    private String industryName;

    /**
     * The 16-character limit covers the whole combined string, so 国家级^省级 counts as 6 characters
     * and all four levels joined by ^ count as 12.
     */
    @Schema(name = "行使层级（基本目录行使层级，有国家级、省级、市级、县级，可以多个层级组合，用符号“^”隔开。）")
    @ApiModelProperty(value = "行使层级（基本目录行使层级，有国家级、省级、市级、县级，可以多个层级组合，用符号“^”隔开。）",required = true,example = "国家级")
    @NotBlank(message = "行使层级不能为空")
    @Size(max = 16,message = "行使层级长度不能超过16个字符")
    private String schemeLevels;

    @Schema(name = "设定依据")
    @ApiModelProperty(value = "设定依据",example = "设定依据")
    private String according;

    @Schema(name = "地方基本编码")
    @ApiModelProperty(value = "地方基本编码",example = "地方基本编码")
    @Size(max = 64,message = "地方基本编码长度不能超过64个字符")
    private String localCatalogCode;

    @Schema(name = "计划生效时间")
    @ApiModelProperty(value = "计划生效时间",example = "2022-06-30 12:00:00")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date planEffectiveDate;

    @Schema(name = "计划取消时间")
    @ApiModelProperty(value = "计划取消时间",example = "2022-06-30 12:00:00")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date planCancelDate;

    /**
     * Only blankness is checked, so any non-blank string passes, not just the documented 1 or 2.
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化",required = true,example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;

}
