/*
 * Paging fields that start at page 1 with 10 rows; a JSON body that omits a field keeps its
 * default, but an explicit null replaces it.
 */
package com.garralin.ns.share.compoment;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 分页查询参数
 */
@Data
public class PageQureyParam {
    @ApiModelProperty(value = "页码", example = "1")
    private Integer page = 1;
    @ApiModelProperty(value = "每页条数", example = "10")
    private Integer rows = 10;
}
