/*
 * Carries one service guide's basic information as a plain data holder, with Lombok @Data
 * generating its getters, setters, equals, hashCode and toString. Required fields are enforced
 * only by the Bean Validation annotations, and only when an instance is actually validated; the
 * required flags in @ApiModelProperty just describe fields in the generated API documentation. The
 * class holds no logic and performs no parsing, splitting or defaulting of its values.
 */
package com.garralin.ns.business.dto.matter.services.guide;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 服务指南——基本信息
 */
@Data
public class ServicesGuideBaseDTO {

    @ApiModelProperty(value = "记录唯一标识", required = true, example = "1")
    @NotBlank(message = "记录唯一标识不能为空")
    private String rowGuid;
    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;
    @ApiModelProperty(value = "区域编码", required = true, example = "1")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;
    @ApiModelProperty(value = "事项编码", required = true, example = "1")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;
    @ApiModelProperty(value = "事项名称", required = true, example = "1")
    @NotBlank(message = "事项名称不能为空")
    private String approveName;
    /**
     * Only presence is checked; nothing here confirms that the code belongs to the referenced
     * dictionary.
     */
    @ApiModelProperty(value = "事项类型-字典数据9.1", required = true, example = "1")
    @NotBlank(message = "事项类型不能为空")
    private String typeCode;
    @ApiModelProperty(value = "设定依据", required = true, example = "1")
    @NotBlank(message = "设定依据不能为空")
    private String settingGist;
    @ApiModelProperty(value = "办理形式-字典数据9.14", example = "1")
    private String transactionFrom;
    @ApiModelProperty(value = "通办范围-字典数据9.15", example = "1")
    private String doScope;
    /**
     * No constraint is present, so null passes, and any integer, not just 1 or 0, is accepted.
     */
    @ApiModelProperty(value = "是否预约办理（1是，0否）", example = "1")
    private Integer makeTransaction;
    @ApiModelProperty(value = "是否网上支付（1是，0否）", required = true, example = "1")
    @NotNull(message = "是否网上支付不能为空")
    private Integer onlinePayment;
    @ApiModelProperty(value = "是否物流快递（1是，0否）", required = true, example = "1")
    @NotNull(message = "是否物流快递不能为空")
    private Integer logisticsExpress;
    @ApiModelProperty(value = "事项ID", required = true, example = "1")
    @NotBlank(message = "事项ID不能为空")
    private String approveId;
    @ApiModelProperty(value = "法定期限", required = true, example = "15")
    @NotNull(message = "法定期限不能为空")
    @DecimalMin(value = "0")
    private BigDecimal approveLimit;
    @ApiModelProperty(value = "法定期限特殊情况说明", example = "1")
    private String approveLimitExplain;
    /**
     * Validated the same way as approveLimit; its unit is held separately in promiseType, so the
     * number alone does not state the duration.
     */
    @ApiModelProperty(value = "承诺期限", required = true, example = "15")
    @NotNull(message = "承诺期限不能为空")
    @DecimalMin(value = "0")
    private BigDecimal commitmentLimit;
    @ApiModelProperty(value = "承诺期限特殊情况说明", example = "1")
    private String commitmentLimitExplain;
    @ApiModelProperty(value = "收费标准", example = "1")
    private String chargeStandard;
    /**
     * The override of fee-table content is described here only; no code in this class applies it.
     */
    @ApiModelProperty(value = "收费依据.在此处填写或在收费信息表中填写。若本要素有值，将忽略收费项目信息表中的收费依据内容", example = "1")
    private String chargeGist;
    @ApiModelProperty(value = "咨询方式（包括电话、信件、邮件等多种咨询方式）", required = true, example = "1")
    @NotBlank(message = "咨询方式不能为空")
    private String consultTel;
    @ApiModelProperty(value = "投诉方式（包括电话、信件、邮件等多种咨询方式）", required = true, example = "1")
    @NotBlank(message = "投诉方式不能为空")
    private String complaintTel;
    @ApiModelProperty(value = "办理地点", required = true, example = "1")
    @NotBlank(message = "办理地点不能为空")
    private String transactAddress;
    /**
     * Kept as a free string, so a value like the example timestamp is never parsed or checked for
     * format.
     */
    @ApiModelProperty(value = "办理时间", required = true, example = "2022-06-28 15:26:46")
    @NotBlank(message = "办理时间不能为空")
    private String workTime;
    @ApiModelProperty(value = "备注", example = "1")
    private String remark;
    @ApiModelProperty(value = "结果样本名称", example = "1")
    private String resultSampleName;
    @ApiModelProperty(value = "特殊程序", example = "1")
    private String specialProcedure;
    @ApiModelProperty(value = "数据是否有效 Y有效 N 无效 默认为 Y", required = true, example = "Y")
    @NotBlank(message = "数据是否有效不能为空")
    private String isValid;
    @ApiModelProperty(value = "法定办结时限单位，代码集为“时限单位”", required = true, example = "1")
    @NotBlank(message = "法定办结时限单位不能为空")
    private String anticipateType;
    @ApiModelProperty(value = "承诺办结时限单位，代码集为“时限单位”", required = true, example = "1")
    @NotBlank(message = "承诺办结时限单位不能为空")
    private String promiseType;
    @ApiModelProperty(value = "描述所涉及的法定程序和环节要求（如申请、受理、审查、决定、制证发证等），并附以相应的文字说明。", required = true, example = "1")
    @NotBlank(message = "描述所涉及的法定程序和环节要求不能为空")
    private String handingProcedures;
    /**
     * Only non-blankness is checked, so values other than "Y" or "N" are not rejected.
     */
    @ApiModelProperty(value = "是否特别程序申请（‘N’否，‘Y’是）", required = true, example = "N")
    @NotBlank(message = "是否特别程序申请不能为空")
    private String isSpecialProcedure;
    @ApiModelProperty(value = "特别程序类型", example = "1")
    private String specialProcedureType;
    /**
     * Optional and unbounded, so null or a negative number passes validation.
     */
    @ApiModelProperty(value = "特别程序申请时限", example = "1")
    private Integer specialProcedureTimeLimit;
    @ApiModelProperty(value = "业务办理项编码", example = "1")
    private String taskHandleItem;
    /**
     * The "^"-separated list is stored as a single string; splitting is left to whoever reads it.
     */
    @ApiModelProperty(value = "同一事项有两个以上实施主体，可以填写多个联办机构，用符号“^”隔开", example = "1")
    private String otherDept;
    @ApiModelProperty(value = "可以多个组合，用符号“^”隔开，代码集为“审批结果类型”", required = true, example = "1")
    @NotBlank(message = "审批结果类型不能为空")
    private String resultType;
    @ApiModelProperty(value = "是否支持自助终端办理（‘0’否，‘1’是）", example = "1")
    private Integer isServiceTerminals;
    @ApiModelProperty(value = "行使该事项的乡镇街道名称", example = "1")
    private String townName;
    @ApiModelProperty(value = "行使该事项的乡镇街道统一社会信用代码", example = "1")
    private String townCode;
    @ApiModelProperty(value = "行使该事项的村居社区名称", example = "1")
    private String villageName;
    @ApiModelProperty(value = "行使该事项的村居社区统一社会信用代码", example = "1")
    private String villageCode;
    @ApiModelProperty(value = "预留备用扩展字段，未来扩展使用", example = "1")
    private String extendField;
    /**
     * Only null is rejected; any integer value passes.
     */
    @ApiModelProperty(value = "是否进驻政务大厅代。码集为“是否”，是：1，否：0", required = true, example = "1")
    @NotNull(message = "是否进驻政务大厅代不能为空")
    private Integer isEntryCenter;
    @ApiModelProperty(value = "审批结果样本", example = "1")
    private String resultGuid;
    /**
     * Only non-blankness is enforced, so values other than 1 or 2 are accepted.
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", required = true, example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;


}
