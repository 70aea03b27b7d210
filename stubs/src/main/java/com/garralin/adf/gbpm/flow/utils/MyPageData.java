// Stand-in for the maker's gbpm page result.
package com.garralin.adf.gbpm.flow.utils;

import java.util.List;

public class MyPageData<T> {
    private final long totalCount;
    private final List<T> dataList;

    public MyPageData(long totalCount, List<T> dataList) {
        this.totalCount = totalCount;
        this.dataList = dataList;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public List<T> getDataList() {
        return dataList;
    }
}
