/*
 * Declares graph operations keyed by table id on top of IService's generic CRUD: lookups for one
 * or several tables, a save-or-update, and removal.
 */
package com.garralin.ns.onemap.glfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;

import java.util.List;

public interface TbGLFXGraphService extends IService<TbGLFXGraph> {

    TbGLFXGraph queryByTableId(Long tableId);

    List<TbGLFXGraph> queryByTableIds(List<Long> tableIds);

    boolean saveOrUpdateInfo(TbGLFXGraph glfxGraph);

    boolean deleteByTableId(Long tableId);

}
