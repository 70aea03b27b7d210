/*
 * Holds one case instance's processing details as a view object: identifiers, applicant,
 * submission time, current step, result, opinion and evaluation data. Lombok's @Data generates its
 * accessors, equals, hashCode and toString, and the Swagger annotations only document the fields.
 */
package com.garralin.ns.business.vo.instance;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.business.dto.evaluation.ProcessingEvaluationDTO;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class InstanceProcessVO {

    @ApiModelProperty(value = "办件实例主键ID",example = "1234567890")
    private String instanceId;

    @ApiModelProperty(value = "政务服务事项办件编号须是唯一编号，使用 31 位事项实施编码 + 8 位办件申请时间代码+4 位顺序号三部分组成新的办件编号（4位顺序号），共43位",example = "1234567890")
    private String instanceCode;

    @ApiModelProperty(value = "办件单号",example = "1234567890")
    private String serialNumber;

    @ApiModelProperty(value = "申请事项",example = "1234567890")
    private String approveName;

    @ApiModelProperty(value = "申请人或申请单位",example = "1234567890")
    private String applyName;

    @ApiModelProperty(value = "申请时间",example = "2022-06-09 15:11:12")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" , timezone="GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date submitTime;

    @ApiModelProperty(value = "处理结果",example = "是")
    private String handleResult;

    @ApiModelProperty(value = "环节名称",example = "已办结")
    private String stepName;

    @ApiModelProperty(value = "办理意见",example = "通过")
    private String opinionContent;

    /**
     * Jackson serializes this nested evaluation object as a sub-object; it stays null unless set.
     */
    @ApiModelProperty(value = "办件评价参数")
    private ProcessingEvaluationDTO processingEvaluationDTO;

    /**
     * This is a boxed Integer, so an unset value is null rather than zero.
     */
    @ApiModelProperty(value = "是否修复快递地址：1 已修改 0 未修改。默认为0")
    private Integer modifyCourierAddress;

    @ApiModelProperty(value = "表单的嵌入方式：1 嵌入 2 跳转 3 通用",example = "1")
    private Integer formType;

    @ApiModelProperty(value = "事项id",example = "0")
    private String approveId;

    @ApiModelProperty(value = "事项名称",example = "0")
    private String approveCode;

}
