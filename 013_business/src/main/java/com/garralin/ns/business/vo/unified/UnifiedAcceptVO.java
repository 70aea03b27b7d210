/*
 * Holds one case record as flat fields: status and result codes, case and item identifiers, names,
 * the submission and handling times, and the accepting user. It has no logic of its own; Jackson
 * and Spring read its annotations when they convert it to or from JSON and request parameters.
 */
package com.garralin.ns.business.vo.unified;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so a new
 * field joins equality and logging without further code.
 */
@Data
public class UnifiedAcceptVO {

    /**
     * Codes are kept as strings, so callers must compare against "0" to "3" as text rather than as
     * integers.
     */
    @Schema(name = "办理状态")
    @ApiModelProperty(value = "办理状态: 0 正常 1 预警 2 预期 3 严重预期", example = "0")
    private String status;

    @Schema(name = "案件编号")
    @ApiModelProperty(value = "案件编号", example = "0")
    private String serialNumber;

    @Schema(name = "项目名称")
    @ApiModelProperty(value = "项目名称", example = "0")
    private String instanceName;


    @Schema(name = "事项名称")
    @ApiModelProperty(value = "事项名称", example = "0")
    private String approveName;

    /**
     * JSON output always uses GMT+8 whatever the server zone, and request binding parses the same
     * pattern.
     */
    @Schema(name = "申请时间（YYYY-MM-DD hh:mm:ss）")
    @ApiModelProperty(value = "申请时间（YYYY-MM-DD hh:mm:ss）", example = "01")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date submitTime;

    @Schema(name = "办件类型")
    @ApiModelProperty(value = "办件类型 1 即办件 2 承诺件", example = "0")
    private String transType;

    @Schema(name = "是否为补正办件")
    @ApiModelProperty(value = "是否为补正办件: 0 否 1 是", example = "0")
    private String isCorrectionFilling;

    @Schema(name = "当前环节")
    @ApiModelProperty(value = "当前环节", example = "0")
    private String stepName;

    @Schema(name = "受理人员名称")
    @ApiModelProperty(value = "受理人员名称", example = "0")
    private String acceptUserName;

    @Schema(name = "处理时间")
    @ApiModelProperty(value = "处理时间", example = "2022-08-16 18:21:20")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private String acceptTime;

    /**
     * The result codes run 1 to 3 and then 10 to 11, so they cannot be checked as one numeric
     * range.
     */
    @Schema(name = "处理结果")
    @ApiModelProperty(value = "处理结果 1 受理 2 不予受理 3 补证补齐 10 预审通过 11 预审不通过", example = "0")
    private String projectState;

    @Schema(name = "办件实例id")
    @ApiModelProperty(value = "办件实例id", example = "0")
    private String instanceId;

    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项编码", example = "1")
    private String approveCode;

    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id", example = "1")
    private String approveId;
}
