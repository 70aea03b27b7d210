/*
 * Reads and stores per-layer field configuration rows, each keyed by layer row id and type, with
 * reads sorted by order. Saving a type replaces all its rows and renumbers them from 1. Also maps
 * a resource node id to an app catalog node id through the mapper.
 */
package com.garralin.ns.onemap.zncx.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;
import com.garralin.ns.onemap.zncx.mapper.TbZNCXTableFieldMapper;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableFieldService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 方案对应图层字段配置信息 服务实现类
 * </p>
 *
 */
@Service
public class TbZNCXTableFieldServiceImpl extends ServiceImpl<TbZNCXTableFieldMapper, TbZNCXTableField> implements TbZNCXTableFieldService {

    @Autowired
    private TbZNCXTableFieldMapper tbZNCXTableFieldMapper;

    @Override
    public List<TbZNCXTableField> queryByTableId(Long tableId) {
        return list(Wrappers.<TbZNCXTableField>lambdaQuery().eq(TbZNCXTableField::getTableId, tableId).orderByAsc(TbZNCXTableField::getOrder));
    }

    @Override
    public List<TbZNCXTableField> queryByTableIdandFieldType(Long tableId, Integer type) {
        return list(Wrappers.<TbZNCXTableField>lambdaQuery().eq(TbZNCXTableField::getTableId, tableId).eq(TbZNCXTableField::getType, type).orderByAsc(TbZNCXTableField::getOrder));
    }

    @Override
    public String queryAppNodeIdByResNodeId(String appCatalogId, String resNodeId) {
        // Returns the first row's f_id when the mapper finds a match; otherwise it falls back to
        // the resource id with a minus prefix, e.g. 42 gives -42.
        List<Map<String, Object>> map = tbZNCXTableFieldMapper.queryAppNodeId(appCatalogId, resNodeId);
        if (map.size() > 0) {
            return map.get(0).get("f_id").toString();
        }
        return "-" + resNodeId;
    }

    @Override
    public boolean batchSaveOrUpdate(Long tableId, Integer type, List<TbZNCXTableField> fields) {
        // Existing rows for this table and type are removed first, so a null or empty list just
        // clears them and returns true.
        deleteByTableIdandType(tableId, type);
        if (fields == null || fields.size() == 0) {
            return true;
        }

        TbZNCXTableField field = null;
        // The list position becomes the order starting at 1, and tableId is set on each row; each
        // row's type is left as given.
        for (int i = 0; i < fields.size(); i++) { // 重新排序
            field = fields.get(i);
            field.setTableId(tableId);
            field.setOrder(i + 1);
        }
        return saveBatch(fields);
    }

    @Override
    public boolean deleteByTableId(Long tableId) {
        return this.remove(Wrappers.<TbZNCXTableField>lambdaQuery().eq(TbZNCXTableField::getTableId, tableId));
    }

    @Override
    public boolean deleteByTableIdandType(Long tableId, Integer type) {
        return this.remove(Wrappers.<TbZNCXTableField>lambdaQuery().eq(TbZNCXTableField::getTableId, tableId).eq(TbZNCXTableField::getType, type));
    }

}
