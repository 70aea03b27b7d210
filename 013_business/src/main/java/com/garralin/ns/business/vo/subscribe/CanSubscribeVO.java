/*
 * Describes one bookable appointment slot on a date: its configuration ID, its time window, how
 * many places are booked and the total capacity. Lombok generates the accessors, and null fields
 * are dropped from the JSON.
 */
package com.garralin.ns.business.vo.subscribe;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CanSubscribeVO {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "预约日期", example = "预约日期")
    private String subscribeDate;

    @ApiModelProperty(value = "预约配置id", example = "预约配置id")
    private String subscribeConfigId;

    @ApiModelProperty(value = "预约开始时间", example = "预约开始时间")
    private String subscribeTimeBegin;

    @ApiModelProperty(value = "预约结束时间", example = "预约结束时间")
    private String subscribeTimeEnd;

    /**
     * Both counts are Strings, so comparing the booked count against the capacity means parsing
     * them first.
     */
    @ApiModelProperty(value = "已预约数量", example = "已预约数量")
    private String alreadySubscribe;

    @ApiModelProperty(value = "可预约总数", example = "可预约总数")
    private String subscribeQuantity;
}
