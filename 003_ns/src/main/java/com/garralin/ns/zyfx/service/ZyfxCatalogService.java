package com.garralin.ns.zyfx.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.dto.ZyfxCatalogDetail;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 目录表 服务类
 * </p>
 *
 */
public interface ZyfxCatalogService extends IService<ZyfxCatalog> {
    /**
     * groupType is a required int while isApplication is a nullable Integer. needDataNode and
     * keyword narrow which nodes are returned.
     */
    List<ZyfxCatalog> queryTree(String filterParam, String sortParam, int groupType, String schemeId, Integer isApplication, boolean needDataNode, String keyword) throws Exception;

    void deleteNode(String id) throws BizException;

    void updateName(String id, String name);

    /**
     * Saves the node together with its image, logo and attached files in one call.
     */
    void saveCatalogNode(ZyfxCatalog node, MultipartFile imgFile, MultipartFile logoFile, MultipartFile[] files) throws Exception;

    void regObjectSets(String nodeId, String objectIds, int groupType);

    void regServerBatch(String serverJson, Integer groupType) throws Exception;

    /**
     * Returns a JSONObject. The filter type is passed as a String.
     */
    JSONObject serviceFiltering(String token, String url, String type) throws Exception;

    void unRegObjectSets(String nodeId, String objectIds, int groupType);

    ZyfxCatalogDetail queryCatalogDetail(String catalogId);

    /**
     * Takes all node ids packed into one String rather than a list.
     */
    void batchDeleteNodes(String nodeIds);

    void bindMetadata();

    void sortCatalog(String id, int sortType);

    void sortData(String catalogId, int sortType, String dataId);

    Map<String, Object> appCatalogExport();
}
