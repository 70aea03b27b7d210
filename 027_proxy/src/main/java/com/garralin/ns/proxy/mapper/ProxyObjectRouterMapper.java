/*
 * MyBatis-Plus mapper that inherits BaseMapper's generic CRUD queries over ProxyObjectRouter rows
 * and is registered through @Mapper.
 */
package com.garralin.ns.proxy.mapper;

import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyObjectRouterMapper extends BaseMapper<ProxyObjectRouter> {
}
