/*
 * MyBatis-Plus service for MultiMapLayer rows, adding a layer lookup by configuration key on top
 * of inherited CRUD.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.MultiMapLayer;

import java.util.List;

public interface MultiMapLayerService extends IService<MultiMapLayer> {

    /**
     * 根据key获取图层列表
     * @param key
     * @return
     */
    List<MultiMapLayer> queryByConfigKey(String key);
}
