/*
 * Adds paging to the common query parameters, with defaults of page 1 and 10 rows; equality also
 * compares the inherited fields.
 */
package com.garralin.ns.business.dto.base;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分页参数: pageNo 从1开始
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageParam extends CommonQueryParam {
    @ApiModelProperty(value = "页码", example = "1")
    private Integer pageNo = 1;

    @ApiModelProperty(value = "每页条数", example = "10")
    private Integer pageSize = 10;
}
