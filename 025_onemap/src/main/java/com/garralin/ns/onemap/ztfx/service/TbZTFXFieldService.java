/*
 * Extends MyBatis-Plus IService for TbZTFXField with three methods keyed by catalog id;
 * TbZTFXFieldServiceImpl implements it.
 */
package com.garralin.ns.onemap.ztfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXField;

import java.util.List;

public interface TbZTFXFieldService extends IService<TbZTFXField> {

    List<TbZTFXField> queryByCatalogId(String ztfxCatalogId);

    boolean batchSaveOrUpdate(String ztfxCatalogId, List<TbZTFXField> fieldList);

    boolean deleteByCatalogId(String ztfxCatalogId);
}
