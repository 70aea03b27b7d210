/*
 * Service for multi-map layer rows that lists the layers under one config key.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.MultiMapLayer;

import java.util.List;

/**
 * <p>
 * 多地图图层配置表 服务类
 * </p>
 *
 */
public interface MultiMapLayerService extends IService<MultiMapLayer> {

    /**
     * configKey has the same form as the argument of MultiMapConfigService.getByKey.
     */
    List<MultiMapLayer> queryByConfigKey(String configKey);
}
