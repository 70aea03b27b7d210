/*
 * Service contract for model limit layers that adds a per-model maximum order lookup.
 */
package com.garralin.ns.smart.fzxz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;

public interface FzxzModelLimitLayerService extends IService<FzxzModelLimitLayer> {
    Integer selectMaxOrder(String modelId);
}
