/*
 * Paging input that falls back to page 1 with size 10 when a request omits both.
 */
package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * 分页参数：page 从1开始，current 同 page
 */
@Data
public class PageParam {
    private Integer page = 1;
    private Integer size = 10;

    public Integer getCurrent() {
        return page;
    }
}
