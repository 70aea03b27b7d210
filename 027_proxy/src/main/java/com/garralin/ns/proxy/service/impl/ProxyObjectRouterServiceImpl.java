package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.proxy.mapper.ProxyObjectRouterMapper;
import com.garralin.ns.proxy.service.ProxyObjectRouterService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 对象路由表 服务实现类
 * </p>
 *
 */
@Service
public class ProxyObjectRouterServiceImpl extends ServiceImpl<ProxyObjectRouterMapper, ProxyObjectRouter> implements ProxyObjectRouterService {

}
