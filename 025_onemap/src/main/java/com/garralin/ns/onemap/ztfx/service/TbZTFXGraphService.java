/*
 * Extends MyBatis-Plus IService for TbZTFXGraph with lookups, a save and a delete, each keyed by
 * catalog id except saveOrUpdateInfo.
 */
package com.garralin.ns.onemap.ztfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXGraph;

import java.util.List;

/**
 * @Description: 专题分析图谱表 服务类
 */
public interface TbZTFXGraphService extends IService<TbZTFXGraph> {

    TbZTFXGraph queryByCatalogId(String catalogId);

    List<TbZTFXGraph> queryByCatalogIds(List<String> catalogIds);

    boolean saveOrUpdateInfo(TbZTFXGraph ztfxGraph);

    boolean deleteByCatalogId(String catalogId);
}
