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
     * type is a required int while filterUnit is a nullable Integer. hasData and searchText narrow
     * which nodes are returned.
     */
    List<ZyfxCatalog> queryTree(String schemeId, String parentId, int type, String localUnitId, Integer filterUnit, boolean hasData, String searchText) throws Exception;

    void deleteNode(String id) throws BizException;

    void updateName(String id, String name);

    /**
     * Saves the node together with its icon, thumbnail and attached files in one call.
     */
    void saveCatalogNode(ZyfxCatalog node, MultipartFile icon, MultipartFile thumbnail, MultipartFile[] files) throws Exception;

    void regObjectSets(String objectId, String schemeId, int i);

    void regServerBatch(String catalogId, Integer type) throws Exception;

    /**
     * Returns a JSONObject. The encrypt flag is passed as a String.
     */
    JSONObject serviceFiltering(String unitId, String serviceType, String publishServiceEncrypt) throws Exception;

    void unRegObjectSets(String objectId, String schemeId, int i);

    ZyfxCatalogDetail queryCatalogDetail(String catalogId);

    /**
     * Takes all node ids packed into one String rather than a list.
     */
    void batchDeleteNodes(String nodeIds);

    void bindMetadata();

    void sortCatalog(String startId, int desc);

    void sortData(String catalogId, int startIndex, String startId);

    Map<String, Object> appCatalogExport();
}
