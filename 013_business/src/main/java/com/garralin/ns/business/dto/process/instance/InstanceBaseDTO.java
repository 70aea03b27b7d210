/*
 * Carries one application case record: its case identifiers, the matter and implementing
 * department, the applicant or enterprise and agent details, the free-form form data, and sync
 * metadata. Lombok generates the accessors, and the Swagger and OpenAPI annotations describe each
 * field for API documentation. The NotBlank constraints take effect only when the caller runs Bean
 * Validation on an instance, for example through a Valid-annotated controller parameter. The three
 * Date fields share one text pattern and the GMT+8 time zone for both JSON and Spring form
 * binding.
 */
package com.garralin.ns.business.dto.process.instance;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok builds getters, setters, a no-argument constructor, toString, and equals/hashCode over
 * every field, so two DTOs with the same field values compare equal.
 */
@Data
public class InstanceBaseDTO {

    /**
     * NotBlank rejects null, empty and whitespace-only strings, so a value of three spaces still
     * fails validation.
     */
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
     * Validation here checks only that the value is not blank. The 31 + 8 + 4 = 43 character
     * layout exists only in the schema text, so a 10-character value such as the documented
     * example still passes.
     */
    @Schema(name = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位")
    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位", required = true, example = "1234567890")
    @NotBlank(message = "政务服务事项办件编号不能为空")
    private String instanceCode;
    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项编码", required = true, example = "1234567890")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;
    @Schema(name = "基本编码")
    @ApiModelProperty(value = "基本编码", required = true, example = "1234567890")
    @NotBlank(message = "基本编码不能为空")
    private String rightsCode;
    @Schema(name = "地方目录编码")
    @ApiModelProperty(value = "地方目录编码", example = "地方目录编码")
    private String localCatalogCode;
    @Schema(name = "地方实施编码")
    @ApiModelProperty(value = "地方实施编码", example = "地方实施编码")
    private String localTaskCode;
    @Schema(name = "业务办理项编码")
    @ApiModelProperty(value = "业务办理项编码", example = "业务办理项编码")
    private String taskHandleItem;
    /**
     * Held as a String, so the documented codes 1 and 2 and the example "01" are all accepted
     * without numeric parsing.
     */
    @Schema(name = "办件类型1 即办件,2 承诺件")
    @ApiModelProperty(value = "办件类型1 即办件,2 承诺件", required = true, example = "01")
    @NotBlank(message = "办件类型不能为空")
    private String transType;
    @Schema(name = "办理形式:1 窗口办理,2 网上办理,3 快递申请")
    @ApiModelProperty(value = "办理形式:1 窗口办理,2 网上办理,3 快递申请", required = true, example = "01")
    @NotBlank(message = "办理形式不能为空")
    private String transactionFrom;
    @Schema(name = "申请者类型")
    @ApiModelProperty(value = "申请者类型", required = true, example = "01")
    @NotBlank(message = "申请者类型不能为空")
    private String applyType;
    @Schema(name = "项目名称")
    @ApiModelProperty(value = "项目名称", required = true, example = "01")
    @NotBlank(message = "项目名称不能为空")
    private String instanceName;
    /**
     * Per its description, this holds a person's name for applicant type 1 and an enterprise name
     * for types 2, 3 and 4, so its meaning depends on applyType.
     */
    @Schema(name = "申请者名称")
    @ApiModelProperty(value = "申请者名称（当申请者类型为1时填写自然人名称，当申请者类型为2、3、4时填写企业名称）", required = true, example = "01")
    @NotBlank(message = "申请者名称不能为空")
    private String applyName;
    /**
     * Its description makes this required for applicant type 1, but no annotation enforces that,
     * so null passes validation.
     */
    @Schema(name = "申请人性别(当申请者类型为1时，此项必填)")
    @ApiModelProperty(value = "申请人性别(当申请者类型为1时，此项必填)", example = "男")
    private String sex;
    /**
     * Several certificate types travel as one string joined by ^, so two types arrive as "X^Y" and
     * must be split on ^ by the reader. certificateNum uses the same convention.
     */
    @Schema(name = "申请者证件类型可多个证件类型组合，用符号^隔开。")
    @ApiModelProperty(value = "申请者证件类型可多个证件类型组合，用符号^隔开。", required = true, example = "01")
    @NotBlank(message = "证件类型不能为空")
    private String certificateType;
    @Schema(name = "申请者证件号码可多个号码组合，用符号^隔开。")
    @ApiModelProperty(value = "申请者证件号码可多个号码组合，用符号^隔开。", required = true, example = "01")
    @NotBlank(message = "申请者证件号码不能为空")
    private String certificateNum;
    @Schema(name = "申请人手机号码（当申请者类型为1时，此项必填）")
    @ApiModelProperty(value = "申请人手机号码（当申请者类型为1时，此项必填）", example = "01")
    private String phone;
    @Schema(name = "申请人邮箱")
    @ApiModelProperty(value = "申请人邮箱", example = "01")
    private String email;
    @Schema(name = "申请人户籍地址")
    @ApiModelProperty(value = "申请人户籍地址", example = "01")
    private String address;
    @Schema(name = "申请人居住地址")
    @ApiModelProperty(value = "申请人居住地址", example = "01")
    private String residence;
    @Schema(name = "企业类型(当申请者类型为2、3、4时，此项必填)")
    @ApiModelProperty(value = "企业类型(当申请者类型为2、3、4时，此项必填)", example = "01")
    private String corpType;
    @Schema(name = "企业法人")
    @ApiModelProperty(value = "企业法人", example = "01")
    private String corporate;
    /**
     * JsonFormat controls how JSON bodies are read and written, using this pattern in GMT+8.
     * DateTimeFormat applies the same pattern when Spring binds request parameters, so both input
     * paths expect text like "yyyy-MM-dd HH:mm:ss".
     */
    @Schema(name = "企业成立时间")
    @ApiModelProperty(value = "企业成立时间（YYYY-MM-DD hh:mm:ss）", example = "01")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date registerDate;
    @Schema(name = "企业地址")
    @ApiModelProperty(value = "企业地址", example = "01")
    private String corpAddress;
    /**
     * The description requires this for applicant types 2, 3 and 4, but it carries no constraint
     * here. The same holds for agentPhone and corpType.
     */
    @Schema(name = "代理人/经办人（当申请者类型为2、3、4时，此项必填）")
    @ApiModelProperty(value = "代理人/经办人（当申请者类型为2、3、4时，此项必填）", example = "01")
    private String agent;
    @Schema(name = "代理人/经办人联系电话（当申请者类型为2、3、4时，此项必填）")
    @ApiModelProperty(value = "代理人/经办人联系电话（当申请者类型为2、3、4时，此项必填）", example = "01")
    private String agentPhone;
    @Schema(name = "代理人/经办人证件类型")
    @ApiModelProperty(value = "代理人/经办人证件类型", example = "01")
    private String agentType;
    @Schema(name = "代理人/经办人证件号码")
    @ApiModelProperty(value = "代理人/经办人证件号码", example = "01")
    private String agentCertNum;
    @Schema(name = "办理机构ID")
    @ApiModelProperty(value = "办理机构ID", required = true, example = "审核")
    @NotBlank(message = "办理机构ID不能为空")
    private String orgId;
    /**
     * Dynamic form data is kept as raw JSON text and is not parsed by this class.
     */
    @Schema(name = "配置的个性化动态表单填报数据")
    @ApiModelProperty(value = "配置的个性化动态表单填报数据", example = "1234567890")
    private String valueJson;
    @Schema(name = "事项ID")
    @ApiModelProperty(value = "事项ID", required = true, example = "1234567890")
    @NotBlank(message = "事项ID不能为空")
    private String approveId;
    /**
     * The documented source codes mix digits and letters (a, b), which is why this is a String.
     */
    @Schema(name = "办件来源(1，省一体化平台受理；2，网上大厅；4，省微信；5，省APP；6,自建系统,a、跨域通办，b、一件事一次办）。")
    @ApiModelProperty(value = "办件来源(1，省一体化平台受理；2，网上大厅；4，省微信；5，省APP；6,自建系统,a、跨域通办，b、一件事一次办）。", example = "1")
    private String instanceSource;
    @Schema(name = "申请者申请业务的时间（YYYY-MM-DD hh:mm:ss）")
    @ApiModelProperty(value = "申请者申请业务的时间（YYYY-MM-DD hh:mm:ss）", example = "01")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date submitTime;
    @Schema(name = "事项名称")
    @ApiModelProperty(value = "事项名称", required = true, example = "审核")
    @NotBlank(message = "事项名称不能为空")
    private String approveName;
    @Schema(name = "机构名称")
    @ApiModelProperty(value = "机构名称", required = true, example = "审核")
    @NotBlank(message = "机构名称不能为空")
    private String orgName;
    @ApiModelProperty(value = "备注", example = "审核")
    private String remark;
    /**
     * The description says this becomes required once the case is completed, but nothing in this
     * class checks case state.
     */
    @ApiModelProperty(value = "是否需要寄送结果物（‘0’ 否，‘1’是）--办件办结后必填", example = "0")
    private String isSendResult;
    /**
     * The documented default N is not set by any field initializer, so the value is null unless a
     * caller supplies it.
     */
    @ApiModelProperty(value = "是否帮代办(N/Y,默认:N)", example = "N")
    private String isHelpAgency;
    @ApiModelProperty(value = "批次号", example = "2022080301")
    private String cdBatch;
    @ApiModelProperty(value = "同步类型：I-插入，U-更新，D-删除", example = "I")
    private String cdOperation;
    /**
     * Has no API description but uses the same date pattern and time zone as the other Date
     * fields.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateTime;
    /**
     * remark1 through remark5 are spare string slots with no validation.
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
    /**
     * Required like the other NotBlank fields, so a blank serial number fails validation when it
     * runs.
     */
    @Schema(name = "案件流水号")
    @ApiModelProperty(value = "案件流水号", required = true, example = "1")
    @NotBlank(message = "案件流水号不能为空")
    private String serialNumber;
}
