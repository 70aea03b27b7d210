/*
 * A data holder for one application instance (办件) and its applicant, deadlines, form and delivery
 * details, plus a list of its process steps. Lombok generates the accessors. Swagger annotations
 * document each field. Jackson, Spring binding and MyBatis-Plus annotations control how the date
 * and the delivery JSON are converted.
 */
package com.garralin.ns.business.vo.instance;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.sys.support.JsonTypeHandlerPg;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class InstanceBaseVO {
    @ApiModelProperty(value = "项目名称",example = "1234567890")
    private String instanceName;
    @ApiModelProperty(value = "办件单号",example = "1234567890")
    private String serialNumber;
    @ApiModelProperty(value = "办件实例主键ID",example = "1234567890")
    private String instanceId;
    @ApiModelProperty(value = "事项名称",example = "1234567890")
    private String approveName;
    /**
     * Per its description, only the value 1 means an individual; any other value is treated as a
     * legal person.
     */
    @ApiModelProperty(value = "申请人类型：1 为个人 除此之外都为法人",example = "1234567890")
    private String applyType;
    @ApiModelProperty(value = "申请人名称",example = "1234567890")
    private String applyName;
    @ApiModelProperty(value = "申请人证件号码",example = "1234567890")
    private String certificateNum;
    @ApiModelProperty(value = "申请时间", example = "2022-06-09 15:17:51")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    private Date submitTime;
    @ApiModelProperty(value = "申请类型：1，省一体化平台受理、2，网上大厅、4，省微信、5，省APP ",example = "1234567890")
    private String instanceSource;
    @ApiModelProperty(value = "企业法人",example = "1234567890")
    private String corporate;
    @ApiModelProperty(value = "区域编码",example = "430000")
    private String areaCode;
    @ApiModelProperty(value = "区域名称",example = "湖南省")
    private String areaName;
    @ApiModelProperty(value = "承诺办结时限",example = "10")
    private BigDecimal commitmentLimit;
    @ApiModelProperty(value = "法定办结时限",example = "15")
    private BigDecimal approveLimit;
    @ApiModelProperty(value = "是否包含预审环节",example = "false")
    private Boolean hasPreTrial;
    @ApiModelProperty("事项id")
    private String approveId;
    @ApiModelProperty("办件案件来源：1 一体化 2 网上大厅")
    private String source;
    @ApiModelProperty("取件信息，大文本json:{\"deliveryWay\":\"取件方式(1:电子证照；2:快递；3:现场)\",\"email\":\"接收邮箱\",\"phone\":\"联系电话/收件人电话\",\"userName\":\"收件人姓名\",\"address\":\"收件地址/取件地址\",\"time\":\"取件时间\",\"tel\":\"咨询电话\"}")
    @TableField(typeHandler = JsonTypeHandlerPg.class)
    private Object deliveryInfo;
    @ApiModelProperty("表单类型:1 嵌入 2 跳转 3 通用")
    private String formType;
    @ApiModelProperty("配置的个性化动态表单填报数据")
    private String valueJson;
    // # 受理时，表单地址
    @ApiModelProperty("受理表单地址")
    private String acceptUrl;
    @ApiModelProperty("案件办件进度")
    private String stepName;
    /**
     * The required flag feeds the generated API docs.
     */
    @ApiModelProperty(value = "办理类型: 0 待办 1 已办", required = true, example = "0")
    private Integer isCheck;
    @ApiModelProperty("案件环节流转信息")
    private List<InstanceProcessVO> instanceProcessVOList;
}
