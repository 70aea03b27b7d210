/*
 * Join-capable mapper for ShareAppservice with only inherited CRUD and join queries, exposed as a
 * Spring repository.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareAppserviceMapper extends MPJBaseMapper<ShareAppservice> {

}
