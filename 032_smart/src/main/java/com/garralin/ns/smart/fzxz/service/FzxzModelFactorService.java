/*
 * Service contract for model factors that adds a per-model maximum order lookup.
 */
package com.garralin.ns.smart.fzxz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;

public interface FzxzModelFactorService extends IService<FzxzModelFactor> {
    Integer selectMaxOrder(String modelId);
}
