/*
 * Binds the data catalog query: the target catalog and node, a keyword, comma-separated year and
 * type lists, a collected-only flag, sorting and paging.
 */
package com.garralin.ns.share4.dto.datacenter;

import lombok.Data;

/**
 * 数据中心目录数据查询条件：年份、数据类型为逗号分隔；sortName 为 name/year/count/collect，sortType 为 asc/desc
 */
@Data
public class DataTreeFilterDTO {
    private String userId;
    private String appCatalogId;
    private String nodeId;
    private String keyword;
    private String yearList;
    private String typeList;
    private Boolean isCollect = false;
    /**
     * Empty strings mean no sort was requested, not null values.
     */
    private String sortName = "";
    private String sortType = "";
    private Integer page = 1;
    private Integer size = 10;
}
