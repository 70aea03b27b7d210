/*
 * Limit-layer service on MyBatis-Plus ServiceImpl whose only added method hands the model id
 * straight to the mapper's selectMaxOrder and returns its result unchanged.
 */
package com.garralin.ns.smart.fzxz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;
import com.garralin.ns.smart.fzxz.mapper.FzxzModelLimitLayerMapper;
import com.garralin.ns.smart.fzxz.service.FzxzModelLimitLayerService;

import org.springframework.stereotype.Service;

@Service
public class FzxzModelLimitLayerServiceImpl extends ServiceImpl<FzxzModelLimitLayerMapper, FzxzModelLimitLayer> implements FzxzModelLimitLayerService {
    @Override
    public Integer selectMaxOrder(String modelId) {
        return baseMapper.selectMaxOrder(modelId);
    }
}
