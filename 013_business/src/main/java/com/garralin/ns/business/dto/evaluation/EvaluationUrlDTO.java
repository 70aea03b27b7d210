/*
 * A serializable holder for the parameters of a request for an evaluation page address: matter,
 * case, applicant, agent, hall, window and timing details, all kept as plain strings with no
 * parsing or validation here, so times stay text in yyyy-MM-dd HH:mm:ss form. Lombok generates the
 * accessors, equals, hashCode and toString. Hutool's @Alias gives many fields a snake_case key,
 * such as approveId read or written as approve_id, when hutool's bean and JSON utilities convert
 * the object. Fields without an alias, such as pf, backurl and taskhandleitem, keep their Java
 * names. The Swagger annotations only document each field and mark the required ones.
 */
package com.garralin.ns.business.dto.evaluation;

import cn.hutool.core.annotation.Alias;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * With Include.NON_NULL, Jackson leaves out any field still null, so a DTO with only instanceCode
 * and pf set is written with just those two keys rather than with null entries. The required=true
 * flags are documentation only, and nothing in this class rejects a missing value.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EvaluationUrlDTO implements Serializable {

    /**
     * A fixed value stops Java serialization from deriving the version from the class layout, so
     * adding or removing fields does not by itself make older serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     *  事项ID
     */
    @ApiModelProperty("事项ID")
    @Alias("approve_id")
    private String approveId;

    /**
     *  事项编码（长度固定31位）
     */
    @ApiModelProperty("事项编码（长度固定31位）")
    @Alias("approve_code")
    private String approveCode;

    /**
     *  事项名称
     */
    @ApiModelProperty("事项名称")
    @Alias("approve_name")
    private String approveName;

    /**
     *  业务办理项编码（如果该事项为业务办理项则必须上传）
     */
    @ApiModelProperty("业务办理项编码（如果该事项为业务办理项则必须上传）")
    private String taskhandleitem;

    /**
     *  办件编码
     */
    @ApiModelProperty(value = "办件编码",required = true)
    @Alias("instance_code")
    private String instanceCode;

    /**
     *  产生时间，格式：yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty("产生时间，格式：yyyy-MM-dd HH:mm:ss")
    @Alias("submit_time")
    private String submitTime;

    /**
     *  业务单位
     */
    @ApiModelProperty("业务单位")
    @Alias("org_name")
    private String orgName;

    /**
     *  业务单位ID
     */
    @ApiModelProperty("业务单位ID")
    @Alias("org_id")
    private String orgId;

    /**
     *  办件状态（见附件11）
     */
    @ApiModelProperty("办件状态（见附件11）")
    @Alias("project_state")
    private String projectState;

    /**
     *  申请者类型
     */
    @ApiModelProperty("申请者类型")
    @Alias("apply_type")
    private String applyType;

    /**
     *  申请者编号（自然人：身份证号码；企业法人：统一社会信用代码）
     */
    @ApiModelProperty(value = "申请者编号（自然人：身份证号码；企业法人：统一社会信用代码）",required = true)
    @Alias("apply_code")
    private String applyCode;

    /**
     *  访问渠道（pc=1,移动端=2,二维码=3,政务大厅平板电脑=4，政务大厅其他终端=5）
     */
    @ApiModelProperty(value = "访问渠道（pc=1,移动端=2,二维码=3,政务大厅平板电脑=4，政务大厅其他终端=5）",required = true)
    private String pf;

    /**
     *  时间戳（10位）
     */
    @ApiModelProperty("时间戳（10位）")
    private String timestamp;

    /**
     *  区域编码
     */
    @ApiModelProperty("区域编码")
    @Alias("area_code")
    private String areaCode;

    /**
     *  回调网址,二维码固定回调（http://zwfw-new.hunan.gov.cn/hnvirtualhall/hnzwhcpapp/success.html）
     */
    @ApiModelProperty(value = "回调网址,二维码固定回调（http://zwfw-new.hunan.gov.cn/hnvirtualhall/hnzwhcpapp/success.html）",required = true)
    private String backurl;

    /**
     *  申请人手机号码（当申请者类型为1时，此项必填）
     */
    @ApiModelProperty("申请人手机号码（当申请者类型为1时，此项必填）")
    private String phone;

    /**
     *  统一社会信用代码
     */
    @ApiModelProperty("统一社会信用代码")
    private String deptCode;

    /**
     *  即办件=1，承诺办件=2
     */
    @ApiModelProperty("即办件=1，承诺办件=2")
    private String promisetime;

    /**
     *  当环节为已受理、已办结为必填（已受理环节为受理工作人员,已办结环节为办结工作人员）
     */
    @ApiModelProperty("当环节为已受理、已办结为必填（已受理环节为受理工作人员,已办结环节为办结工作人员）")
    @Alias("user_name")
    private String userName;

    /**
     *  大厅编码(1001:省政务大厅，2001:市政务大厅，3001:区县政务大厅)
     */
    @ApiModelProperty("大厅编码(1001:省政务大厅，2001:市政务大厅，3001:区县政务大厅)")
    private String hallcode;

    /**
     *  窗口名称
     */
    @ApiModelProperty("窗口名称")
    @Alias("window_name")
    private String windowName;

    /**
     *  服务次数首次服务=1，第二次服务=2……N次服务=N， N<=99（默认1）
     */
    @ApiModelProperty("服务次数首次服务=1，第二次服务=2……N次服务=N， N<=99（默认1）")
    private String servicenumber;

    /**
     *  服务时间，格式：yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty("服务时间，格式：yyyy-MM-dd HH:mm:ss")
    private String servicetime;

    /**
     *  申请人名称/申请单位名称（1自然人；2企业法人）
     */
    @ApiModelProperty("申请人名称/申请单位名称（1自然人；2企业法人）")
    @Alias("apply_name")
    private String applyName;

    /**
     *  证件类型（自然人：见附件12；企业法人：见附件13）
     */
    @ApiModelProperty(value = "证件类型（自然人：见附件12；企业法人：见附件13）", required = true)
    @Alias("certificate_type")
    private String certificateType;

    /**
     *  实施编码
     */
    @ApiModelProperty("实施编码")
    private String taskCode;

    /**
     *  事项主题（自然人：见附件14；企业法人：见附件15）
     */
    @ApiModelProperty("事项主题（自然人：见附件14；企业法人：见附件15）")
    private String subMatter;

    /**
     *  代理人姓名，当申请人为非法定代表人时，此项必填，填写代理人姓名
     */
    @ApiModelProperty("代理人姓名，当申请人为非法定代表人时，此项必填，填写代理人姓名")
    private String handleUserName;

    /**
     *  代理人证件类型（见附件12）
     */
    @ApiModelProperty("代理人证件类型（见附件12）")
    private String handleUserPageType;

    /**
     *  代理人证件号码
     */
    @ApiModelProperty("代理人证件号码")
    private String handleUserPageCode;

    /**
     *  办结时间，格式：yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty("办结时间，格式：yyyy-MM-dd HH:mm:ss")
    private String endDate;

    /**
     *  办件名称
     */
    @ApiModelProperty("办件名称")
    @Alias("instance_name")
    private String instanceName;

    /**
     *  办件受理时间，格式：yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty("办件受理时间，格式：yyyy-MM-dd HH:mm:ss")
    private String acceptdate;

    /**
     * Despite its name, this field holds a selector code rather than a domain: "1" asks for the
     * internet evaluation address and "2" for the e-government extranet address. It is exchanged
     * under the key domain_name.
     */
    @ApiModelProperty(value = "获取评价页面返回地址类型。 1:评价页面互联网地址，2:评价页面电子政务外网地址", required = true)
    @Alias("domain_name")
    private String domainName;

    /**
     * A source code from 1 to 5 taken from the annotation's list, for example "4" for WeChat. It
     * is kept as a string and exchanged under instance_source, and no check here limits it to that
     * range.
     */
    @ApiModelProperty(value = "(1,统一受理；2，网上大厅；3，一体机；4，微信；5，APP；)", required = true)
    @Alias("instance_source")
    private String instanceSource;
}
