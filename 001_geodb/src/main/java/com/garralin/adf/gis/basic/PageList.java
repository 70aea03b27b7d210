/*
 * Cuts one page out of a fully loaded list, keeping the size of the whole list as total.
 */
package com.garralin.adf.gis.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存分页：取全部记录中第 pageIndex 页（从 0 起，每页 pageSize 条），total 为全部记录数
 */
public class PageList<T> {
    private final List<T> list;
    private final Long total;

    public PageList(List<T> all, int pageIndex, int pageSize) {
        this.total = (long) all.size();
        // With 25 items and page size 10, page 2 holds items 20 to 24 and page 5 is empty; a
        // negative page counts as page 0.
        int from = Math.min(Math.max(pageIndex, 0) * pageSize, all.size());
        this.list = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    public List<T> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }
}
