/*
 * Lists the map layers that belong to one configuration key, which MultiMapConfigServiceImpl uses
 * to fill a config's layers.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.MultiMapLayer;
import com.garralin.ns.znts.mapper.MultiMapLayerMapper;
import com.garralin.ns.znts.service.MultiMapLayerService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 *
 * 地图图层
 *
 */
@Service
public class MultiMapLayerServiceImpl extends ServiceImpl<MultiMapLayerMapper, MultiMapLayer> implements MultiMapLayerService {

    @Override
    public List<MultiMapLayer> queryByConfigKey(String key) {
        // Returns every matching layer in no set order; an unmatched key gives an empty list.
        return lambdaQuery()
                .eq(MultiMapLayer::getConfigKey, key)
                .list();
    }
}
