/*
 * Stores each catalog's field configuration through MyBatis-Plus. Reads return a catalog's fields
 * sorted by their order column. batchSaveOrUpdate replaces the whole set in one transaction: it
 * deletes the old rows through deleteByCatalogId, then renumbers the new list and saves it.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.codequery.entity.CodequeryField;
import com.garralin.ns.smart.codequery.mapper.CodequeryFieldMapper;
import com.garralin.ns.smart.codequery.service.CodequeryFieldService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字段配置 IMPL
 */
@Service
public class CodequeryFieldServiceImpl extends ServiceImpl<CodequeryFieldMapper, CodequeryField> implements CodequeryFieldService {

    @Override
    public List<CodequeryField> queryByCatalogId(String catalogId) {
        return list(Wrappers.lambdaQuery(CodequeryField.class)
                .eq(CodequeryField::getCatalogId, catalogId)
                .orderByAsc(CodequeryField::getOrder));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean batchSaveOrUpdate(String catalogId, List<CodequeryField> codequeryFieldList) {
        //先删除指定目录下旧数据
        deleteByCatalogId(catalogId);
        // A null or empty list still leaves the catalog with no fields, because the delete above
        // has already run.
        if(codequeryFieldList == null || codequeryFieldList.size() == 0) {
            return true;
        }
        //新增数据
        CodequeryField codequeryField = null;
        for(int i = 0; i < codequeryFieldList.size(); i++) {
            codequeryField = codequeryFieldList.get(i);
            codequeryField.setCatalogId(catalogId);
            // Order follows list position starting at 1, so three fields get 1, 2 and 3 whatever
            // order values they arrived with. The catalog id is overwritten in the same way.
            codequeryField.setOrder(i + 1);
        }
        return saveOrUpdateBatch(codequeryFieldList);
    }

    @Override
    public boolean deleteByCatalogId(String catalogId) {
        return remove(Wrappers.lambdaQuery(CodequeryField.class)
                .eq(CodequeryField::getCatalogId, catalogId));
    }
}
