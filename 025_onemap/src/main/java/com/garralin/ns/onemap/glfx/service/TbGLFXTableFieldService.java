/*
 * Declares how the fields of a table are handled: fetching them for one or many table ids, batch
 * saving or updating them for a table, and deleting them by table id.
 */
package com.garralin.ns.onemap.glfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;

import java.util.List;

public interface TbGLFXTableFieldService extends IService<TbGLFXTableField> {

    List<TbGLFXTableField> queryByTableId(Long tableId);

    List<TbGLFXTableField> queryByTableIds(List<Long> tableIds);

    boolean batchSaveOrUpdate(Long tableId, List<TbGLFXTableField> fields);

    boolean deleteByTableId(Long tableId);

}
