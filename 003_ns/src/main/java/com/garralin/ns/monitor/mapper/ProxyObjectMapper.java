/*
 * Maps ProxyObject rows with MPJBaseMapper's CRUD and join-query support, and adds one custom list
 * query keyed by token, authorizer and service.
 */
package com.garralin.ns.monitor.mapper;

import com.garralin.ns.monitor.entity.ProxyObject;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ProxyObjectMapper extends MPJBaseMapper<ProxyObject> {
    List<ProxyObject> queryAllProxyObjectByObject(@Param("token") String token,@Param("authorizerid") String authorizerid
            , @Param("serviceName") String serviceName, @Param("filterParam") String filterParam);
}
