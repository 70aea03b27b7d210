/*
 * Extends the catalog entity with per-node statistics and attached files. Every counter starts at
 * zero.
 */
package com.garralin.ns.zyfx.dto;

import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxFiles;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality ignores the inherited catalog fields and compares only the counters and files.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ZyfxCatalogDetail extends ZyfxCatalog {

    //总访问量
    private long accessCount=0;
    //资源总量
    private long allCount=0;
    //数据集总量
    private long datasetCount=0;
    //服务集总量
    private long servicesetCount=0;
    //工具集总量
    private long toolsetCount=0;
    //申请总量
    private long applyCount=0;
    //收藏总量
    private long favoriteCount=0;

    private List<ZyfxFiles> files;

    //资源总量始终由数据集、服务集、工具集总量相加得出
    public long getAllCount() {
        // Example: 3 + 2 + 1 gives 6, whatever value allCount was set to.
        return datasetCount + servicesetCount + toolsetCount;
    }
}
