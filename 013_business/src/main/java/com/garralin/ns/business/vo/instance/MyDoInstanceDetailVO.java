/*
 * Carries the details of one case instance (applicant, agent, enterprise, matter and delivery
 * data) between the web layer and the frontend as a plain bean. Swagger annotations document each
 * field; Jackson and Spring read the date annotations when converting to and from JSON or request
 * parameters.
 */
package com.garralin.ns.business.vo.instance;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and a no-argument constructor over
 * every field, so adding a field changes equality too.
 */
@Data
public class MyDoInstanceDetailVO {

    @ApiModelProperty(value = "证件类型", example = "身份证")
    private String certificateType;

    @ApiModelProperty(value = "企业法人", example = "1234567890")
    private String corporate;

    @ApiModelProperty(value = "区域编码", example = "430000")
    private String areaCode;

    @ApiModelProperty(value = "区域名称", example = "湖南省")
    private String areaName;

    @ApiModelProperty(value = "证件号", example = "1234567890")
    private String certificateNum;

    /**
     * Jackson writes the date as text in the GMT+8 zone, for example "2022-06-09 15:17:51", and
     * Spring binding parses incoming values with the same pattern.
     */
    @ApiModelProperty(value = "成立时间", example = "2022-06-09 15:17:51")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8") // 返回给前端的格式
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") // 接收前端传过来的格式
    private Date registerDate;

    @ApiModelProperty(value = "代理人/经办人", example = "是")
    private String agent;

    @ApiModelProperty(value = "代理人/经办人联系手机号码", example = "是")
    private String agentPhone;

    @ApiModelProperty(value = "代理人/经办人证件类型", example = "是")
    private String agentType;

    @ApiModelProperty(value = "代理人/经办人证件号码", example = "是")
    private String agentCertNum;

    /**
     * The mode is kept as a code string such as "1", "2" or "3"; nothing here checks it against
     * that set.
     */
    @ApiModelProperty(value = "办理形式:1 窗口办理,2 网上办理,3 快递申请", example = "是")
    private String transactionFrom;

    @ApiModelProperty(value = "申请人名称", example = "是")
    private String applyName;

    @ApiModelProperty(value = "申请人电话", example = "是")
    private String phone;

    @ApiModelProperty(value = "个人居住地址", example = "是")
    private String residence;

    @ApiModelProperty(value = "企业地址", example = "是")
    private String corpAddress;

    @ApiModelProperty(value = "统一社会信用代码", example = "是")
    private String deptCode;

    @ApiModelProperty(value = "机构名称", example = "是")
    private String orgName;

    @ApiModelProperty(value = "事项编码", example = "是")
    private String approveCode;

    @ApiModelProperty(value = "案件状态", example = "是")
    private String stepName;

    /**
     * A wrapper Boolean, so null (unknown) stays distinct from false.
     */
    @ApiModelProperty(value = "是否包含预审环节", example = "false")
    private Boolean hasPreTrial;

    /**
     * Per the description, 31 + 8 + 4 gives 43 characters; this class does not enforce that
     * length.
     */
    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位", example = "1234567890")
    private String instanceCode;

    @ApiModelProperty(value = "倒计时", example = "2022-07-29")
    private String countDown;

    @Schema(name = "表单嵌入方式")
    @ApiModelProperty(value = "表单的嵌入方式：1 嵌入 2 跳转 3 通用", example = "1")
    private String formType;

    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @ApiModelProperty(value = "办件实例主键ID", example = "1234567890")
    private String instanceId;

    @ApiModelProperty(value = "办件单号", example = "1234567890")
    private String serialNumber;

    @ApiModelProperty(value = "申请事项", example = "1234567890")
    private String approveName;

    /**
     * Held as raw text, so Jackson emits it as one escaped JSON string rather than a nested
     * object, and clients must parse it again.
     */
    @ApiModelProperty(value = "取件信息，大文本json:{\"deliveryWay\":\"取件方式(1:电子证照；2:快递；3:现场)\",\"email\":\"接收邮箱\",\"phone\":\"联系电话/收件人电话\",\"userName\":\"收件人姓名\",\"address\":\"收件地址/取件地址\",\"time\":\"取件时间\",\"tel\":\"咨询电话\"}")
    private String deliveryInfo;


}
