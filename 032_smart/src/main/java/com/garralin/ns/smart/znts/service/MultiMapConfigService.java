/*
 * MyBatis-Plus service for MultiMapConfig; getByKey returns one config for a key string.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.MultiMapConfig;

public interface MultiMapConfigService extends IService<MultiMapConfig> {

    MultiMapConfig getByKey(String key);
}
