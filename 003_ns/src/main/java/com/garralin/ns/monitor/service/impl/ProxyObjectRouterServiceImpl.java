/*
 * Gives ProxyObjectRouter records the generic MyBatis-Plus CRUD operations through
 * ProxyObjectRouterMapper and adds no methods of its own.
 */
package com.garralin.ns.monitor.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.monitor.mapper.ProxyObjectRouterMapper;
import com.garralin.ns.monitor.service.ProxyObjectRouterService;

import org.springframework.stereotype.Service;

@Service
public class ProxyObjectRouterServiceImpl extends ServiceImpl<ProxyObjectRouterMapper, ProxyObjectRouter> implements ProxyObjectRouterService {
}
