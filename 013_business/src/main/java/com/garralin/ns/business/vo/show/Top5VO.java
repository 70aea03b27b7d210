/*
 * One row of a top-five statistic: a matter name and its count, with accessors generated by
 * Lombok.
 */
package com.garralin.ns.business.vo.show;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class Top5VO {
    @ApiModelProperty(value = "事项名称")
    private String approveName;
    @ApiModelProperty(value = "统计数量")
    private Integer count;
}
