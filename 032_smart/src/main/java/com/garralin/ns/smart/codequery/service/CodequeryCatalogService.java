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
     * When containGroup is true, the returned catalog is expected to include its group.
     */
    CodequeryCatalog queryDetail(String id, boolean containGroup);

    List<CodequeryCatalog> queryTree(String groupId, String schemeId, String name);

    List<CodequeryCatalog> queryList(String groupId, String schemeId, String name);

    boolean deleteById(String id);

    /**
     * Takes the ids as one string. Group deletion uses the list overload below instead.
     */
    boolean deleteMulti(String ids);

    boolean deleteMulti(List<String> ids);

    boolean deleteBySchemeId(String scheme);

    boolean displayConfig(CodequeryGraphAndFields ztfxCatalog);

    CodequeryGraphAndFields queryDisplayConfig(String catalogId);

    boolean moveToFirst(String id);

    boolean moveToLast(String id);

    boolean moveToPre(String id);

    boolean moveToNext(String id);

    boolean sort(String id, int order);

    ServiceMetadataDAO metadata(String catalogId);

    Object findCustoms();
    DatasetRenderDTO queryRender(String catalogId, String fid);
    List<Object> queryDataFieldUniqValues(String catalogId, String fieldName,String queryValue,Integer count);
}
