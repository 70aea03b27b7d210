/*
 * Lists the MultiMapLayer rows whose configKey equals the given key.
 * MultiMapConfigServiceImpl.getByKey uses it to fill a configuration's layers.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.MultiMapLayer;
import com.garralin.ns.smart.znts.mapper.MultiMapLayerMapper;
import com.garralin.ns.smart.znts.service.MultiMapLayerService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class MultiMapLayerServiceImpl extends ServiceImpl<MultiMapLayerMapper, MultiMapLayer> implements MultiMapLayerService {

    @Override
    public List<MultiMapLayer> queryByConfigKey(String key) {
        // Returns an empty list when no row matches.
        return lambdaQuery().eq(MultiMapLayer::getConfigKey, key).list();
    }
}
