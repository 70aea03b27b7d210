/*
 * Carries two optional filters for evaluation statistics, a search keyword and an item id, neither
 * of them validated.
 */
package com.garralin.ns.business.dto.evaluation;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class EvaluationStatisticsReqDTO{

    /***
     * 关键字
     */
    @ApiModelProperty(value = "关键字")
    private String search;

    /***
     * 事项id
     */
    @ApiModelProperty(value = "事项id")
    private String approveId;
}
