/*
 * Stores the field configuration rows of a GLFX table and reads them back sorted by their order
 * column. batchSaveOrUpdate replaces a table's fields wholesale: it deletes every existing row for
 * the table, then inserts the given list with tableId set and order numbered from 1 by position.
 */
package com.garralin.ns.onemap.glfx.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;
import com.garralin.ns.onemap.glfx.mapper.TbGLFXTableFieldMapper;
import com.garralin.ns.onemap.glfx.service.TbGLFXTableFieldService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TbGLFXTableFieldServiceImpl extends ServiceImpl<TbGLFXTableFieldMapper, TbGLFXTableField> implements TbGLFXTableFieldService {

    @Override
    public List<TbGLFXTableField> queryByTableId(Long tableId) {
        return list(Wrappers.<TbGLFXTableField>lambdaQuery(TbGLFXTableField.class)
                .eq(TbGLFXTableField::getTableId, tableId).orderByAsc(TbGLFXTableField::getOrder));
    }

    @Override
    public List<TbGLFXTableField> queryByTableIds(List<Long> tableIds) {
        // A null or empty id list returns an empty list without querying, so no empty IN clause is
        // built.
        if (tableIds == null || tableIds.size() == 0)
            return new ArrayList<>();
        return list(Wrappers.<TbGLFXTableField>lambdaQuery(TbGLFXTableField.class)
                .in(TbGLFXTableField::getTableId, tableIds).orderByAsc(TbGLFXTableField::getOrder));
    }

    @Override
    public boolean batchSaveOrUpdate(Long tableId, List<TbGLFXTableField> fields) {
        // The delete runs even for null or empty input, so passing no fields clears the table's
        // fields.
        deleteByTableId(tableId);
        if (fields == null || fields.size() == 0)
            return true;

        TbGLFXTableField field = null;
        for (int i = 0; i < fields.size(); i++) {
            field = fields.get(i);
            field.setTableId(tableId);
            // For example, three fields get orders 1, 2 and 3 whatever order values they arrived
            // with.
            field.setOrder(i + 1);
        }

        return saveBatch(fields);
    }

    @Override
    public boolean deleteByTableId(Long tableId) {
        return remove(Wrappers.<TbGLFXTableField>lambdaQuery(TbGLFXTableField.class).eq(TbGLFXTableField::getTableId, tableId));
    }
}
