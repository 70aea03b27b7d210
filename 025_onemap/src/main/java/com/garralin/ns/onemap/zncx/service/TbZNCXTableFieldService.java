/*
 * Service contract for TbZNCXTableField records on top of MyBatis-Plus IService. Its lookups, its
 * batch save-or-update and its deletes take a table id, and some also take a field type. One
 * further method returns a String from an app catalog id and a resource node id.
 */
package com.garralin.ns.onemap.zncx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;

import java.util.List;

/**
 * <p>
 * 指南查询查询表字段 服务类
 * </p>
 */
public interface TbZNCXTableFieldService extends IService<TbZNCXTableField> {
    List<TbZNCXTableField> queryByTableId(Long TableId);

    List<TbZNCXTableField> queryByTableIdandFieldType(Long TableId, Integer fieldType);

    boolean batchSaveOrUpdate(Long tableId, Integer fieldType, List<TbZNCXTableField> fields);
    boolean deleteByTableId(Long tableId);

    boolean deleteByTableIdandType(Long tableId,Integer type);

    String queryAppNodeIdByResNodeId(String appCatalogId,String resNodeId);

}
