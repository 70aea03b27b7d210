/*
 * Gives ProxyToken the MyBatis-Plus CRUD and join-query methods from MPJBaseMapper, with nothing
 * added.
 */
package com.garralin.ns.monitor.mapper;

import com.garralin.ns.monitor.entity.ProxyToken;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyTokenMapper extends MPJBaseMapper<ProxyToken> {

}
