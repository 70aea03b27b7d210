/*
 * Stores the field list of a catalog through MyBatis-Plus, keyed by catalog id. batchSaveOrUpdate
 * replaces the whole list: it deletes the existing rows through deleteByCatalogId, numbers the
 * given items from 1 and inserts them, and queryByCatalogId reads them back in that order.
 */
package com.garralin.ns.onemap.ztfx.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXField;
import com.garralin.ns.onemap.ztfx.mapper.TbZTFXFieldMapper;
import com.garralin.ns.onemap.ztfx.service.TbZTFXFieldService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TbZTFXFieldServiceImpl extends ServiceImpl<TbZTFXFieldMapper, TbZTFXField> implements TbZTFXFieldService {

    @Override
    public List<TbZTFXField> queryByCatalogId(String ztfxCatalogId) {
        // Sorting by order ascending matches the 1-based positions written by batchSaveOrUpdate.
        return list(Wrappers.lambdaQuery(TbZTFXField.class)
                .eq(TbZTFXField::getCatalogId, ztfxCatalogId)
                .orderByAsc(TbZTFXField::getOrder)
        );
    }

    @Override
    public boolean batchSaveOrUpdate(String ztfxCatalogId, List<TbZTFXField> fieldList) {
        // Runs before the empty check, so null or an empty list clears the catalog's fields and
        // still returns true.
        deleteByCatalogId(ztfxCatalogId);
        if (fieldList == null || fieldList.size() == 0) {
            return true;
        }
        TbZTFXField item = null;
        for (int i = 0; i < fieldList.size(); i++) {
            item = fieldList.get(i);
            // Overwrites each item's catalog id and order with its list position plus one; three
            // items get orders 1, 2 and 3, whatever order they arrived with.
            item.setCatalogId(ztfxCatalogId);
            item.setOrder(i + 1);
        }
        return saveBatch(fieldList);
    }

    @Override
    public boolean deleteByCatalogId(String ztfxCatalogId) {
        return remove(Wrappers.lambdaQuery(TbZTFXField.class)
                .eq(TbZTFXField::getCatalogId, ztfxCatalogId)
        );
    }
}
