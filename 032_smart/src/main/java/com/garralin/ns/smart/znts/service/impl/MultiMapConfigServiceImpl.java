/*
 * Loads one multi-map configuration by key, treating a blank key as "default", and attaches its
 * layers. The layers come from MultiMapLayerService, matched on the stored configuration's key.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.MultiMapConfig;
import com.garralin.ns.smart.znts.mapper.MultiMapConfigMapper;
import com.garralin.ns.smart.znts.service.MultiMapConfigService;
import com.garralin.ns.smart.znts.service.MultiMapLayerService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class MultiMapConfigServiceImpl extends ServiceImpl<MultiMapConfigMapper, MultiMapConfig> implements MultiMapConfigService {

    @Resource
    private MultiMapLayerService multiMapLayerService;

    @Override
    public MultiMapConfig getByKey(String key) {
        MultiMapConfig multiMapConfig = lambdaQuery().eq(MultiMapConfig::getKey, StringUtils.isBlank(key)?"default":key).one();
        // The message shows the key as passed, which may be blank even though "default" was
        // queried.
        if (multiMapConfig == null)
            throw new RuntimeException("无法找到[" + key + "]对应配置");
        // Layers are looked up with the key stored on the found row, not the raw argument.
        multiMapConfig.setLayers(multiMapLayerService.queryByConfigKey(multiMapConfig.getKey()));
        return multiMapConfig;
    }
}
