package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.proxy.entity.SimpleZyfxObject;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface SimpleZyfxObjectService extends IService<SimpleZyfxObject> {

}
