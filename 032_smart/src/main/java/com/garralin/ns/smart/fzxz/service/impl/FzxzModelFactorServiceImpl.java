/*
 * Model factor service on MyBatis-Plus ServiceImpl whose only added method hands the model id
 * straight to the mapper's selectMaxOrder and returns its result.
 */
package com.garralin.ns.smart.fzxz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;
import com.garralin.ns.smart.fzxz.mapper.FzxzModelFactorMapper;
import com.garralin.ns.smart.fzxz.service.FzxzModelFactorService;

import org.springframework.stereotype.Service;

@Service
public class FzxzModelFactorServiceImpl extends ServiceImpl<FzxzModelFactorMapper, FzxzModelFactor> implements FzxzModelFactorService {
    @Override
    public Integer selectMaxOrder(String modelId) {
        return baseMapper.selectMaxOrder(modelId);
    }
}
