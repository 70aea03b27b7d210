/*
 * Carries the basic catalogue and implementation data of one administrative service item as a flat
 * bean, with Lombok @Data generating its accessors, equals, hashCode and toString. Each field
 * holds one value, and the Swagger annotations describe the API contract. The Bean Validation
 * annotations only mark which fields a validator must reject when blank or null. They act only
 * when the object is validated, for example through @Valid. Coded values such as flags and types
 * travel as strings, and several fields pack multiple codes into one string joined by "^".
 */
package com.garralin.ns.business.dto.matter;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 事项基本信息基础DTO
 */
@Data
public class ApproveInfoBaseDTO {

    @ApiModelProperty(value = "实施主体统一社会信用代码", required = true, example = "1234567890")
    @NotBlank(message = "实施主体统一社会信用代码不能为空")
    private String deptCode;

    @ApiModelProperty(value = "区域编码", required = true, example = "1234567890")
    @NotBlank(message = "区域编码不能为空")
    private String areaCode;

    @ApiModelProperty(value = "基本编码", required = true, example = "1234567890")
    @NotBlank(message = "基本编码不能为空")
    private String rightsCode;

    @ApiModelProperty(value = "目录ID记录唯一标识", required = true, example = "1234567890")
    @NotBlank(message = "目录ID记录唯一标识不能为空")
    private String rightsId;

    @ApiModelProperty(value = "事项ID", required = true, example = "1234567890")
    @NotBlank(message = "事项ID不能为空")
    private String approveId;

    @ApiModelProperty(value = "事项编码", required = true, example = "1234567890")
    @NotBlank(message = "事项编码不能为空")
    private String approveCode;

    /**
     * Optional: no constraint applies, so null passes validation.
     */
    @ApiModelProperty(value = "目录父编码", example = "1234567890")
    private String parentCode;

    @ApiModelProperty(value = "事项名称", required = true, example = "审核")
    @NotBlank(message = "事项名称不能为空")
    private String approveName;

    @ApiModelProperty(value = "实施机构", required = true, example = "审核")
    @NotBlank(message = "实施机构不能为空")
    private String orgId;

    @ApiModelProperty(value = "机构名称", required = true, example = "审核")
    @NotBlank(message = "机构名称不能为空")
    private String orgName;

    @ApiModelProperty(value = "事项类型", required = true, example = "01")
    @NotBlank(message = "事项类型不能为空")
    private String typeCode;

    @ApiModelProperty(value = "办件类型", required = true, example = "01")
    @NotBlank(message = "办件类型不能为空")
    private String transType;

    /**
     * Holds several levels in one string separated by "^", such as "国家级^省级". Validation checks
     * only that the whole string is not blank, not that each part is a valid level.
     */
    @ApiModelProperty(value = "行使层级（基本目录行使层级，有国家级、省级、市级、县级，可以多个层级组合，用符号“^”隔开。）", required = true, example = "国家级")
    @NotBlank(message = "行使层级不能为空")
    private String approveSource;

    @ApiModelProperty(value = "事项性质", required = true, example = "01")
    @NotBlank(message = "事项性质不能为空")
    private String approveProperties;

    @ApiModelProperty(value = "办理深度", example = "01")
    private String transactLevel;

    @ApiModelProperty(value = "最少次数", required = true, example = "1")
    @NotNull(message = "最少次数不能为空")
    private Integer minSeq;

    @ApiModelProperty(value = "标准说明", example = "01")
    private String minExplain;

    /**
     * Multiple service objects are joined by "^". This field decides whether naturalPersonType
     * must be filled, but the two fields are not cross-checked here.
     */
    @ApiModelProperty(value = "服务对象（服务对象可多个对象组合，用符号“^”隔开。代码集为“服务对象”）", required = true, example = "01")
    @NotBlank(message = "服务对象不能为空")
    private String serveObject;

    @ApiModelProperty(value = "法人对象分类（面向法人事项主题分类（面向法人事项主题可多个分类组合，用符号“^”隔开）", example = "01")
    private String themeType;

    @ApiModelProperty(value = "生命周期分类", example = "01")
    private String lifeConcern;

    @ApiModelProperty(value = "是否为自有系统办理", example = "1")
    private String isSelfSystem;

    @ApiModelProperty(value = "事项状态", required = true, example = "01")
    @NotBlank(message = "事项状态不能为空")
    private String approveState;

    @ApiModelProperty(value = "备注", example = "01")
    private String remark;

    /**
     * Only non-blank is enforced, so a value like "2" passes validation even though the
     * description allows only "1" or "0".
     */
    @ApiModelProperty(value = "是否收费（1是，0否）", required = true, example = "0")
    @NotBlank(message = "是否收费不能为空")
    private String isCharge;

    @ApiModelProperty(value = "是否中介服务事项（1是，0否）", example = "0")
    private String isIntermediaryServices;

    @ApiModelProperty(value = "数据是否有效 Y有效 N 无效 默认为 Y", required = true, example = "Y")
    @NotBlank(message = "数据是否有效不能为空")
    private String isValid;

    /**
     * The description makes this required when the service object is a natural person. No
     * constraint on this field checks that condition, so null always passes here.
     */
    @ApiModelProperty(value = "自然人分类（服务对象为自然人时，该项必填，面向自然人事项主题分类可多个组合，用符号“^”隔开。代码集为“面向自然人事项主题分类”）", example = "123")
    private String naturalPersonType;

    @ApiModelProperty(value = "认证类型（0；无需认证；1实名认证；2；实人认证）", example = "1")
    private String certificationType;

    @ApiModelProperty(value = "场景分类", example = "1")
    private String sceneType;

    @ApiModelProperty(value = "主事项实施编码", example = "1")
    private String approveCodeMain;

    @ApiModelProperty(value = "权限划分", example = "1")
    private String authorityDivision;

    @ApiModelProperty(value = "行使内容", example = "1")
    private String approveContent;

    @ApiModelProperty(value = "实施主体性质", required = true, example = "1")
    @NotBlank(message = "实施主体性质不能为空")
    private String implementationSubject;

    @ApiModelProperty(value = "受理条件,法规和文件列明的具体条件", required = true, example = "1")
    @NotBlank(message = "受理条件,法规和文件列明的具体条件不能为空")
    private String acceptanceCondition;

    @ApiModelProperty(value = "联办机构", example = "1")
    private String jointAgency;

    @ApiModelProperty(value = "数量限制", example = "1")
    private String quantitativeRestriction;

    @ApiModelProperty(value = "人生事件", example = "1")
    private String lifeEvent;

    @ApiModelProperty(value = "特定对象分类", example = "1")
    private String specificObjectClassification;

    @ApiModelProperty(value = "经营活动分类", example = "1")
    private String businessActivityClassification;

    @ApiModelProperty(value = "运行系统", example = "1")
    private String operationSystem;

    @ApiModelProperty(value = "行政复议及诉讼", example = "1")
    private String administrativeReconsideration;

    @ApiModelProperty(value = "群体分类", example = "1")
    private String peopleCode;

    @ApiModelProperty(value = "已有业务系统", example = "1")
    private String selfSystem;

    /**
     * consultLimit and approveSn are nullable Integer wrappers, so an omitted value stays null
     * instead of becoming 0.
     */
    @ApiModelProperty(value = "咨询回复时限", example = "1")
    private Integer consultLimit;

    @ApiModelProperty(value = "排序号", example = "1")
    private Integer approveSn;

    @ApiModelProperty(value = "申请人权利", example = "1")
    private String applicantPower;

    @ApiModelProperty(value = "申请人义务", example = "1")
    private String applicantDuty;

    @ApiModelProperty(value = "行政复议部门的名称", example = "1")
    private String administrativeReviewDepName;

    @ApiModelProperty(value = "行政复议部门的地址", example = "1")
    private String administrativeReviewDepAddress;

    @ApiModelProperty(value = "行政复议部门的电话", example = "1")
    private String administrativeReviewDepPhone;

    @ApiModelProperty(value = "行政复议部门的网址", example = "1")
    private String administrativeReviewDepWebsite;

    @ApiModelProperty(value = "行政诉讼部门的名称", example = "1")
    private String administrativeLitigationDepName;

    @ApiModelProperty(value = "行政诉讼部门的地址", example = "1")
    private String administrativeLitigationDepAddress;

    @ApiModelProperty(value = "行政诉讼部门的电话", example = "1")
    private String administrativeLitigationDepPhone;

    @ApiModelProperty(value = "行政诉讼部门的网址", example = "1")
    private String administrativeLitigationDepWebsite;

    @ApiModelProperty(value = "权力来源", required = true, example = "1")
    @NotBlank(message = "权力来源不能为空")
    private String powerSource;

    @ApiModelProperty(value = "地方目录编码", example = "地方目录编码")
    private String localCatalogCode;

    @ApiModelProperty(value = "地方实施编码", example = "地方实施编码")
    private String localTaskCode;

    @ApiModelProperty(value = "业务办理项编码", example = "业务办理项编码")
    private String taskHandleItem;

    /**
     * Required by the description only when implementationSubject marks an entrusted organization.
     * The field itself carries no constraint.
     */
    @ApiModelProperty(value = "委托部门,当实施主体性质为受 委托组织时，该项必填", example = "委托部门")
    private String entrustName;

    /**
     * When this flag is "1", the description requires mobileTerminalUrl. The flag itself is only
     * checked for non-blankness.
     */
    @ApiModelProperty(value = "代码集为“是否”（1是，0否）", required = true, example = "1")
    @NotBlank(message = "代码集不能为空")
    private String appIsSingleLogin;

    @ApiModelProperty(value = "移动端是否对接单点登录”为“是” 时，则该要素必填，填写各部门、各省业务系统移动端办理事项的中间处理页面地址", example = "1")
    private String mobileTerminalUrl;

    /**
     * Paired with linkAddress, which the description requires when this flag is "1".
     */
    @ApiModelProperty(value = "是否对接了国家政务服务平台单点登录。代码集为“是否”（1是，0否）", required = true, example = "1")
    @NotBlank(message = "是否对接了国家政务服务平台单点登录不能为空")
    private String isSingleLogin;

    @ApiModelProperty(value = "计算机端是否对接单点登录”为“是”时，则该要素必填", example = "1")
    private String linkAddress;

    @ApiModelProperty(value = "计划生效时间", example = "2022-06-30 12:00:00")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date planEffectiveDate;

    /**
     * Follows the same two formatting paths as planEffectiveDate. Nothing here checks that the
     * cancel time falls after the effective time.
     */
    @ApiModelProperty(value = "计划取消时间", example = "2022-06-30 12:00:00")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date planCancelDate;

    @ApiModelProperty(value = "法定涉及的中介服务名称", example = "1")
    private String intermediaryServices;

    @ApiModelProperty(value = "面向自然人事项主题分类代码选择“地方特色分类”时，填报特色主题分类的中文名称，可多个组合，用符号“^”隔开（字典值待单位录入）", example = "1")
    private String userCharacterTopicType;

    @ApiModelProperty(value = "面向法人事项主题分类代码选择“地方特色分类”时，填报特色主题分类的中文名称，可多个组合，用 符号“^”隔开（字典值待单位录入）", example = "1")
    private String corpCharacterTopicType;

    /**
     * When this is "1", the description requires onlineHandleDepth and onlineHandleUrl. Those two
     * fields carry no constraints of their own.
     */
    @ApiModelProperty(value = "是否网办（1是，0否） ", required = true, example = "1")
    @NotBlank(message = "是否网办不能为空")
    private String isOnline;

    @ApiModelProperty(value = "网上办理深度（是否网办为”是”时该项必填，可以多个组合，用符号“^”隔开", example = "1")
    private String onlineHandleDepth;

    @ApiModelProperty(value = "网办地址，是否网办为“是”时该项必填", example = "1")
    private String onlineHandleUrl;

    @ApiModelProperty(value = "办事人必须到现场办理的情况进行说明", example = "1")
    private String limitSceneExplain;

    /**
     * Only F, C or D are listed as values, but any string or null passes, since no constraint is
     * declared.
     */
    @ApiModelProperty(value = "父子关系 F：父项；C：子项；D:独立项", example = "D")
    private String parentChildRelationships;

    @ApiModelProperty(value = "服务形式", example = "F")
    private String serviceForm;

    /**
     * Required, and described as taking "1" or "2". Only blankness is validated, so other codes
     * pass.
     */
    @ApiModelProperty(value = "数据来源：1 两个大厅 2 一体化", required = true, example = "1")
    @NotBlank(message = "数据来源不能为空")
    private String source;
}
