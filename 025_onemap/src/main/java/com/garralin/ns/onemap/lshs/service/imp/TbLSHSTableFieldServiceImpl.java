/*
 * Stores the field entries of each backtracking table, read back in their order column.
 * batchSaveOrUpdate replaces a table's entire field set: it deletes all existing rows, then
 * inserts the given list numbered from 1 by position.
 */
package com.garralin.ns.onemap.lshs.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;
import com.garralin.ns.onemap.lshs.mapper.TbLSHSTableFieldMapper;
import com.garralin.ns.onemap.lshs.service.TbLSHSTableFieldService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TbLSHSTableFieldServiceImpl extends ServiceImpl<TbLSHSTableFieldMapper, TbLSHSTableField> implements TbLSHSTableFieldService {


    @Override
    public List<TbLSHSTableField> queryByTableId(Long tableId) {
        return list(Wrappers.lambdaQuery(TbLSHSTableField.class).eq(TbLSHSTableField::getTableId, tableId).orderByAsc(TbLSHSTableField::getOrder));
    }

    @Override
    public List<TbLSHSTableField> queryByTableIds(List<Long> tableIds) {
        // An empty or null id list returns an empty list without querying.
        if (tableIds == null || tableIds.size() == 0) return new ArrayList<>();

        return list(Wrappers.lambdaQuery(TbLSHSTableField.class).in(TbLSHSTableField::getTableId, tableIds).orderByAsc(TbLSHSTableField::getOrder));
    }


    @Override
    public boolean batchSaveOrUpdate(Long tableId, List<TbLSHSTableField> fields) {
        //删除原有的分析项
        deleteByTableId(tableId);
        // A null or empty list leaves the table with no fields, because the delete has already
        // run.
        if (fields == null || fields.size() == 0) return true;

        //重新加入列表
        TbLSHSTableField field = null;
        for (int i = 0; i < fields.size(); i++) {
            field = fields.get(i);
            field.setTableId(tableId);
            // Position in the list becomes the order, so the orders sent by the caller are
            // overwritten; a list of three becomes 1, 2, 3.
            field.setOrder(i + 1);
        }
        return saveBatch(fields);
    }

    @Override
    public boolean deleteByTableId(Long tableId) {
        return remove(Wrappers.lambdaQuery(TbLSHSTableField.class).eq(TbLSHSTableField::getTableId, tableId));
    }
}
