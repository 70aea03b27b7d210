/*
 * Gives ProxyApplication the MyBatis-Plus CRUD methods plus the join-query builders inherited from
 * MPJBaseMapper, with no queries of its own.
 */
package com.garralin.ns.monitor.mapper;

import com.garralin.ns.monitor.entity.ProxyApplication;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyApplicationMapper extends MPJBaseMapper<ProxyApplication> {

}
