/*
 * Extends the finished-evaluation record with acceptance time, charge flag and time limits for a
 * detail view. Because equality uses callSuper, two details with equal extra fields but different
 * inherited fields are not equal.
 */
package com.garralin.ns.business.vo.evaluation;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class EvaluationDetailVO extends DoneEvaluationVO {

    @ApiModelProperty(value = "是否收费:1 是 0 否")
    private String isCharge;

    @ApiModelProperty(value = "受理时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date acceptTime;

    /**
     * Time limits are BigDecimal, so fractional values keep exact precision; no unit is set here.
     */
    @ApiModelProperty(value = "承诺办结时限",example = "10")
    private BigDecimal commitmentLimit;

    @ApiModelProperty(value = "法定办结时限",example = "15")
    private BigDecimal approveLimit;

    @ApiModelProperty(value = "评价内容")
    private String evaluationContent;

}
