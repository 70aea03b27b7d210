/*
 * Join-capable mapper for ShareDataservice, with only inherited CRUD and join queries, registered
 * as a repository bean.
 */
package com.garralin.ns.share4.mapper.servicecenter;

import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface ShareDataserviceMapper extends MPJBaseMapper<ShareDataservice> {

}
