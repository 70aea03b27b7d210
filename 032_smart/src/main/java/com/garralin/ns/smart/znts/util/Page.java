package com.garralin.ns.smart.znts.util;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a list: page number (1-based), page size, total row count and the rows.
 */
@Data
@NoArgsConstructor
public class Page<T> implements Serializable {
    private Integer currentPage;
    private Integer pageSize;
    private Integer totalCount;
    private Integer totalPage;
    private List<T> list;

    public Page(Integer currentPage, Integer pageSize, Integer totalCount, List<T> list) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.totalPage = totalCount == null || pageSize == null || pageSize == 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
        this.list = list;
    }
}
