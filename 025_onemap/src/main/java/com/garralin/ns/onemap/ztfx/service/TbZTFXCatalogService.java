/*
 * Declares the service contract for TbZTFXCatalog records on top of MyBatis-Plus IService, which
 * supplies the generic CRUD methods. Only signatures are declared here, so what each method reads
 * or changes is set by the implementing class.
 */
package com.garralin.ns.onemap.ztfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.onemap.ztfx.dto.ZTFXGraphAndFields;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;

import java.util.List;

public interface TbZTFXCatalogService extends IService<TbZTFXCatalog> {

    boolean saveOrUpdateInfo(TbZTFXCatalog ztfxCatalog);

    TbZTFXCatalog queryDetail(String id, boolean syncCatalogInfo);

    /**
     * status is a boxed Integer rather than an int, so a caller may pass null.
     */
    List<TbZTFXCatalog> queryTree(String schemeId, String name, Integer status);

    boolean deleteById(String id);

    boolean deleteMulti(String ids);

    boolean deleteBySchemeId(String schemeId);

    boolean displayConfig(ZTFXGraphAndFields graphAndFields);

    ZTFXGraphAndFields queryDisplayConfig(String catalogId);

    boolean moveToFirst(String id);

    boolean moveToLast(String id);

    boolean moveToPre(String id);

    boolean moveToNext(String id);

    boolean sort(String id, int order);

    ServiceMetadataDAO metadata(String catalogId);

    /**
     * Returns a bare Object, so callers must cast the result to use it.
     */
    Object findCustoms();

    DatasetRenderDTO queryRender(String id, String year);

    boolean copySaveCatalogTree(List<TbZTFXCatalog> trees, String newPid, String newSchemeId);
}
