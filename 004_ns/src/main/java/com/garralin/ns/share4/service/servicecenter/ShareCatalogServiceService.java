/*
 * Declares link operations between catalog nodes and services, keyed by node id and service id, on
 * top of MyBatis-Plus CRUD.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareCatalogService;

public interface ShareCatalogServiceService extends IService<ShareCatalogService> {
    void saveIfNotExists(String nodeId,String serviceId,String nodeCode);
    void remove(String nodeId,String serviceId);
}
