/*
 * Bundles what is shown for one resource object: base record, statistics, recommendations, field
 * definitions, dataset metadata, files, apply info and owning catalogs.
 */
package com.garralin.ns.zyfx.dto;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;
import com.garralin.ns.zyfx.domain.ZyfxFiles;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;

import java.util.List;

import lombok.Data;

@Data
public class ZyfxObjectDetail {

    private ZyfxObject base;

    /**
     * Typed as Object, so it can hold any shape and readers must cast it.
     */
    private Object detail;

    //统计信息
    private ZyfxObjectSt stInfo;
    //推荐数据集
    private List<ZyfxObject> recommends;
    //字段定义说明
    private List<FldDicts> fldDicts;
    //数据集信息
    private DatasetDTO dataset;
    //文件
    private List<ZyfxFiles> files;
    //申请信息
    private ZyfxObjectApply applies;
    //所属目录
    private List<ZyfxCatalogObject> catalogObjects;

}
