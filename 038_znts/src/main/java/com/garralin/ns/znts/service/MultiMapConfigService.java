/*
 * Service for multi-map configuration rows, with a lookup of one config by key.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.MultiMapConfig;

/**
 * <p>
 * 多地图配置表 服务类
 * </p>
 *
 */
public interface MultiMapConfigService extends IService<MultiMapConfig> {

    MultiMapConfig getByKey(String configKey);
}
