package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;

/**
 * 代理客户端路由
 */
public interface ProxyObjectRouterService extends IService<ProxyObjectRouter> {

}
