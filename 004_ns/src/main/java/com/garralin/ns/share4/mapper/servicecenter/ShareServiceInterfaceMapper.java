/*
 * Join-capable mapper for ShareServiceInterface, registered as a repository bean, with no methods
 * of its own.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareServiceInterface;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareServiceInterfaceMapper extends MPJBaseMapper<ShareServiceInterface> {

}
