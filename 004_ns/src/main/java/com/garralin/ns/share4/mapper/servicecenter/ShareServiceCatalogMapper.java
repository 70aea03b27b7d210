/*
 * Join-capable mapper for ShareServiceCatalog that adds nothing to the inherited CRUD and join
 * queries.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalog;
import com.github.yulichang.base.MPJBaseMapper;

public interface ShareServiceCatalogMapper extends MPJBaseMapper<ShareServiceCatalog> {

}
