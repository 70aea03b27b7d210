/*
 * Join-capable mapper for ShareCatalogService that adds one lookup of the highest order value
 * under a given parent id.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareCatalogService;
import com.github.yulichang.base.MPJBaseMapper;

public interface ShareCatalogServiceMapper extends MPJBaseMapper<ShareCatalogService> {

    Integer queryMaxOrder(String parentId);

}
