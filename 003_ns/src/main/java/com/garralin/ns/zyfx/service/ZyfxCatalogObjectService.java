/*
 * Links catalog nodes to objects on top of IService CRUD. It saves a link unless one exists,
 * removes links by node and object, by object or by catalog, and moves an object.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxCatalogObject;

public interface ZyfxCatalogObjectService extends IService<ZyfxCatalogObject> {

    void saveIfNotExists(String schemeId, String nodeId, String objectId, String nodeCode, int groupType);

    void remove(String nodeId, String objectId);

    void removeByObjectId(String objectId);

    void moveByObjectId(String catalogid, String catalogcode, String objectid, String schemeid);

    void removeByCatalogId(String catalogId);
}
