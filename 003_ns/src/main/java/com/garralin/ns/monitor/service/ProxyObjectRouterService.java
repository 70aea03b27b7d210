/*
 * Adds nothing to IService, so ProxyObjectRouter gets only the inherited CRUD operations.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;

public interface ProxyObjectRouterService extends IService<ProxyObjectRouter> {
}
