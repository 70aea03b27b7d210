/*
 * Join-capable mapper for service catalog nodes, adding lookups of the highest order and the
 * highest node code under a given parent.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareServiceCatalogNode;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareServiceCatalogNodeMapper extends MPJBaseMapper<ShareServiceCatalogNode> {

    Integer queryMaxOrder(String parentId);

    String queryMaxNodeCode(String parentId);

}
