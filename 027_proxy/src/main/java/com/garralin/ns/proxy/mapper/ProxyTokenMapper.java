/*
 * MyBatis-Plus mapper that gives BaseMapper's generic CRUD queries for ProxyToken rows and is
 * registered through @Mapper.
 */
package com.garralin.ns.proxy.mapper;

import com.garralin.ns.monitor.entity.ProxyToken;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyTokenMapper extends BaseMapper<ProxyToken> {
}
