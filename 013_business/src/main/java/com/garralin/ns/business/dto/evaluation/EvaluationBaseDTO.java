/*
 * Holds the fields that evaluation requests share: who evaluates, which case, the result, and the
 * source, type and hall of the evaluation. The @NotBlank checks on case code, result, source and
 * data source run only when the caller validates the object, for example with @Valid.
 */
package com.garralin.ns.business.dto.evaluation;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * @description: 评价共用字段
 */
@ApiModel("管理后台 - 评价共用字段 Request DTO")
@Data
public class EvaluationBaseDTO {

    /**
     * These three applicant fields are hidden from the generated API docs, so the request schema
     * there leaves them out.
     */
    @ApiModelProperty(value = "评价人ID", hidden = true)
    private String applyId;
    @ApiModelProperty(value = "评价人名称", hidden = true)
    private String applyName;
    @ApiModelProperty(value = "评价者类型(1个人；2企业）", hidden = true)
    private String applyType;
    @ApiModelProperty(value = "办件编码", required = true)
    @NotBlank(message = "办件编码不能为空")
    private String instanceCode;
    @ApiModelProperty(value = "评价结果（5，很满意；4，满意；3基本满意；2不满意；1很不满意）", required = true)
    @NotBlank(message = "评价结果不能为空")
    private String evaluationResult;
    /**
     * Several dictionary IDs are packed into this one string.
     */
    @ApiModelProperty(value = "评价选项字典ID串")
    private String dicEvaluationIds;
    @ApiModelProperty(value = "评价内容")
    private String evaluationContent;
    @ApiModelProperty(value = "评价来源1:pc端;2:移动端;3:二维码;4:政务大厅平板电脑;5:政务大厅其他终端;6:电话;7:短信;10:其他", required = true)
    @NotBlank(message = "评价来源不能为空")
    private String evaluationSource;
    @ApiModelProperty(value = "评价类型(1当场评价；2补充评价；3追加评价)", required = true)
    private String evaluationType;
    @ApiModelProperty(value = "数据来源(1网厅；2国家平台接口；3省级平台接口；4数据交换；)", required = true)
    @NotBlank(message = "数据来源不能为空")
    private String dataSource;
    @ApiModelProperty(value = "大厅编码(1001:省政务大厅，2001:市政务大厅，3001:区县政务大厅)（当为大厅评价时必填）", required = true)
    private String hallCode;
    @ApiModelProperty(value = "评价环节  default ',待受理=1，;已受理=2，已办结=3")
    private String projectState;
}
