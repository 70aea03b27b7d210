/*
 * Declares the catalog service of a scheme: storage through the MyBatis-Plus IService base, tree
 * and flat lookups filtered by scheme, group and name, deletion, ordering moves, display
 * configuration, and metadata, render and unique-value lookups. The group service calls queryTree
 * to attach catalogs to each group. To remove a group, it calls queryList and then the list form
 * of deleteMulti before it deletes the group itself.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.smart.codequery.dto.CodequeryGraphAndFields;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;

import java.util.List;

/**
 * 专题分析目录 SERVICE
 */
public interface CodequeryCatalogService extends IService<CodequeryCatalog> {

    /**
     * 保存或更新信息
     * @return
     */
    boolean saveOrUpdateInfo(CodequeryCatalog codequeryCatalog);

    /**
     * When syncCatalogInfo is true, a catalog without url has its node names refreshed and is saved.
     */
    CodequeryCatalog queryDetail(String id, boolean syncCatalogInfo);

    /**
     * The group service calls this once per group, with name null, to fill that group's catalog
     * list.
     */
    List<CodequeryCatalog> queryTree(String schemeId, String groupId, String name);

    List<CodequeryCatalog> queryList(String schemeId, String groupId, String name);

    boolean deleteById(String id);

    boolean deleteMulti(String ids);

    boolean deleteMulti(List<String> ids);

    boolean deleteBySchemeId(String scheme);

    boolean displayConfig(CodequeryGraphAndFields graphAndFields);

    CodequeryGraphAndFields queryDisplayConfig(String catalogId);

    boolean moveToFirst(String id);

    boolean moveToLast(String id);

    boolean moveToPre(String id);

    boolean moveToNext(String id);

    boolean sort(String id, int order);

    ServiceMetadataDAO metadata(String catalogId);

    Object findCustoms();
    DatasetRenderDTO queryRender(String catalogId, String year);
    List<Object> queryDataFieldUniqValues(String catalogId, String nodeId,String fieldName,Integer limit);
}
