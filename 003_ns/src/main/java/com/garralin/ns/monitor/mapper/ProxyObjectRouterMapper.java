/*
 * Gives ProxyObjectRouter entities the inherited MyBatis-Plus CRUD methods only, with no custom
 * queries declared.
 */
package com.garralin.ns.monitor.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyObjectRouterMapper extends BaseMapper<ProxyObjectRouter> {

}
