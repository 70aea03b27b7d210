/*
 * Pairs an evaluation grade, stored as text like DoneEvaluationVO's, with a boxed Integer count
 * that stays null until set.
 */
package com.garralin.ns.business.vo.evaluation;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class EvaluationStatisticsVO {
    @ApiModelProperty(value = "评价等级（5;很满意；4，满意；3基本满意；2不满意；1很不满意）")
    private String evaluationResult;

    @ApiModelProperty(value = "对应的总数")
    private Integer totalNum;
}
