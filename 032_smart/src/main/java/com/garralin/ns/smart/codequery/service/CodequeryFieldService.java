/*
 * Declares field-configuration access per catalog: list a catalog's fields in order, replace a
 * catalog's whole field set, or remove all of a catalog's fields.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.entity.CodequeryField;

import java.util.List;

/**
 * 字段配置 SERVICE
 */
public interface CodequeryFieldService extends IService<CodequeryField> {

    List<CodequeryField> queryByCatalogId(String catalogId);

    boolean batchSaveOrUpdate(String catalogId, List<CodequeryField> codequeryFieldList);

    boolean deleteByCatalogId(String catalogId);
}
