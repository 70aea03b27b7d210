/*
 * Loads a map configuration by key, falling back to the key default when none is given, and
 * attaches its layers from MultiMapLayerService.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.MultiMapConfig;
import com.garralin.ns.znts.mapper.MultiMapConfigMapper;
import com.garralin.ns.znts.service.MultiMapConfigService;
import com.garralin.ns.znts.service.MultiMapLayerService;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 *
 * 地图配置
 *
 */
@Service
public class MultiMapConfigServiceImpl extends ServiceImpl<MultiMapConfigMapper, MultiMapConfig> implements MultiMapConfigService {

    @Resource
    private MultiMapLayerService multiMapLayerService;

    @Override
    public MultiMapConfig getByKey(String key) {
        MultiMapConfig multiMapConfig = this.lambdaQuery()
                .eq(MultiMapConfig::getKey, StringUtils.isBlank(key) ? "default" : key)
                .one();
        if (multiMapConfig == null) {
            // The message shows the key as passed, so a blank key appears blank even though
            // default was searched.
            throw new RuntimeException("无法找到[" + key + "]对应配置");
        }
        // Layers are matched on the stored config key rather than the argument.
        multiMapConfig.setLayers(multiMapLayerService.queryByConfigKey(multiMapConfig.getKey()));
        return multiMapConfig;
    }
}
