/*
 * Declares chart-configuration access keyed by catalog id: lookup for one catalog or for several,
 * a save-or-update that rejects null, and deletion of a catalog's chart rows.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;

import java.util.List;

/**
 * 专题分析图表配置 SERVICE
 */
public interface CodequeryGraphService extends IService<CodequeryGraph> {

    CodequeryGraph queryByCatalogId(String catalogId);

    List<CodequeryGraph> queryByCatalogIds(List<String> catalogIds);

    boolean saveOrUpdateInfo(CodequeryGraph ztfxGraph);

    boolean deleteByCatalogId(String catalogId);
}
