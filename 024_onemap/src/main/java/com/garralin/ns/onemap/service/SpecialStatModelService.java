/*
 * Special-statistics model service that adds to MyBatis-Plus CRUD a parameterless listAll
 * returning models as a plain, unpaged List.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.SpecialStatModel;

import java.util.List;

public interface SpecialStatModelService extends IService<SpecialStatModel> {
    /**
     * @description 获取所有模型
     * @return java.util.List<com.garralin.ns.onemap.entity.SpecialStatModel>
     */
    List<SpecialStatModel> listAll();
}
