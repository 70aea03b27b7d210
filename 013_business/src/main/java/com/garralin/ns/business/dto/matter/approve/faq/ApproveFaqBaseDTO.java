/*
 * Carries one FAQ entry attached to an approval matter, as a request or response body. When a
 * caller runs Bean Validation on it, every field except taskHandleItem and orderNum must be
 * present. @NotBlank rejects null, empty and whitespace-only strings, while submitTime only has to
 * be non-null. Jackson reads and writes submitTime with the yyyy-MM-dd HH:mm:ss pattern in GMT+8,
 * so a JSON time of 17:25:12 is stored as 09:25:12 UTC.
 */
package com.garralin.ns.business.dto.matter.approve.faq;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class ApproveFaqBaseDTO {
    /** 实施主体统一社会信用代码 */
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    /** 区域编码 */
    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    /** 唯一id */
    @ApiModelProperty(value = "唯一id", required = true, example = "1234567890")
    @NotBlank(message = "唯一id不能为空")
    private String faqId;

    /** 事项id */
    @ApiModelProperty(value = "事项id", required = true, example = "1234567890")
    @NotBlank(message = "事项id不能为空")
    private String approveId;

    /** 事项编码 */
    @ApiModelProperty(value = "事项编码", required = true, example = "1234567890")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;

    /** 问题名称 */
    @ApiModelProperty(value = "问题名称", required = true, example = "1234567890")
    @NotBlank(message = "问题名称不能为空")
    private String faqTitle;

    /** 问题内容 */
    @ApiModelProperty(value = "问题内容", required = true, example = "1234567890")
    @NotBlank(message = "问题内容不能为空")
    private String faqContent;

    /** 问题名称拼音 */
    @ApiModelProperty(value = "问题名称拼音", required = true, example = "1234567890")
    @NotBlank(message = "问题名称拼音不能为空")
    private String faqTitlePy;

    /** 问题类型（1，操作问题；2，业务问题） */
    @ApiModelProperty(value = "问题类型（1，操作问题；2，业务问题）", required = true, example = "1")
    @NotBlank(message = "问题类型不能为空")
    private String faqType;

    /** 提交时间 */
    @ApiModelProperty(value = "提交时间", required = true, example = "2022-06-28 17:25:12")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @NotNull(message = "提交时间不能为空")
    private Date submitTime;

    /** 是否有效（‘N’无效，‘Y’有效） */
    @ApiModelProperty(value = "是否有效（‘N’无效，‘Y’有效）", required = true, example = "Y")
    @NotBlank(message = "是否有效不能为空")
    private String isEffective;

    /** 业务办理项编码 */
    @ApiModelProperty(value = "业务办理项编码", example = "1234567890")
    private String taskHandleItem;

    /** 排序 */
    @ApiModelProperty(value = "排序", example = "1234567890")
    private Integer orderNum;

    /** 数据来源：1 两个大厅 2 一体化 */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", required = true, example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;
}
