/*
 * Describes one appointment an applicant has made: the matter and the organisation, the booked
 * date and time window, when it was applied for, and its appointment number. Lombok generates the
 * accessors, and null fields are left out of the JSON.
 */
package com.garralin.ns.business.vo.subscribe;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscribeVO {
    private static final long serialVersionUID = 1L;
    @ApiModelProperty(value = "id", example = "id")
    private String id;
    @ApiModelProperty(value = "事项id", example = "事项id")
    private String approveId;
    @ApiModelProperty(value = "事项名称", example = "事项名称")
    private String approveName;
    @ApiModelProperty(value = "机构名称", example = "机构名称")
    private String orgName;
    /**
     * The date and times are plain Strings in the example formats, such as 2022-07-19, 09:00 and
     * 2022-07-19 09:00:00. Nothing here parses or checks them.
     */
    @ApiModelProperty(value = "预约日期", example = "2022-07-19")
    private String subscribeDate;
    @ApiModelProperty(value = "预约配置id", example = "预约配置id")
    private String subscribeConfigId;
    @ApiModelProperty(value = "预约开始时间", example = "09:00")
    private String subscribeTimeBegin;
    @ApiModelProperty(value = "预约结束时间", example = "10:00")
    private String subscribeTimeEnd;
    @ApiModelProperty(value = "申请时间", example = "2022-07-19 09:00:00")
    private String createTime;
    @ApiModelProperty(value = "预约号码", example = "12345678")
    private String subscribeNumber;
}
