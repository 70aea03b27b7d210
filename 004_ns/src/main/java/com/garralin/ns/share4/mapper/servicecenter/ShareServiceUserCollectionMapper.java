/*
 * Join-capable mapper for service user-collection rows, registered as a repository bean, with only
 * inherited methods.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareServiceUserCollection;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareServiceUserCollectionMapper extends MPJBaseMapper<ShareServiceUserCollection> {

}
