/*
 * Paging input that falls back to page 1 with 10 rows when the fields are not bound.
 */
package com.garralin.ns.zyfx.dto;

import lombok.Data;

/**
 * 分页查询参数
 */
@Data
public class PageQureyParam {
    private Integer page = 1;
    private Integer rows = 10;
}
