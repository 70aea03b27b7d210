/*
 * IService CRUD for DataCatalog, plus add, delete, update, list and marking a catalog as the
 * default. Of these, deleteDataCatalog and setDataCatalogDefault declare no checked exception.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.DataCatalog;

import java.util.List;

/**
 * 数据目录 服务类
 */
public interface DataCatalogService extends IService<DataCatalog> {

    void addDataCatalog(DataCatalog dataCatalog) throws Exception;

    void deleteDataCatalog(DataCatalog dataCatalog);

    void updateDataCatalog(DataCatalog dataCatalog) throws Exception;

    List<DataCatalog> queryDataCatalogList(DataCatalog dataCatalog) throws Exception;

    void setDataCatalogDefault(DataCatalog dataCatalog);
}
