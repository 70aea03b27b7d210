/*
 * Paged query parameters for hot tags, extending PageQureyParam with a fuzzy name filter, a
 * required service type and a list of ids to leave out of the results.
 */
package com.garralin.ns.share.compoment;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
@ApiModel(value = "热门标签分页查询参数", description = "热门标签分页查询参数")
public class RestServiceHotTagQueryParams extends PageQureyParam {


    @ApiModelProperty(value = "名称：模糊查找", example = "名称", required = false)
    private String name;

    @ApiModelProperty(value = "服务类型：4代表数据，5代表分析服务，6代表组件服务", example = "4", required = true)
    private Integer type;

    @ApiModelProperty(value = "查询时过滤掉这些id", example = "123456", required = false)
    private List<String> exceptIds;

}
