package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;

/**
 * Maintains object-to-catalog links: saving, removing by object, by catalog or by both, and moving
 * an object between catalogs within one scheme.
 */
public interface ZyfxCatalogObjectService extends IService<ZyfxCatalogObject> {

    void saveIfNotExists(String objectId, String catalogId, String parentId, String schemeId, int sort);

    void remove(String objectId, String catalogId);

    void removeByObjectId(String objectId);

    void moveByObjectId(String objectId, String srcCatalog, String tarCatalogId, String schemeId);

    void removeByCatalogId(String catalogId);
}
