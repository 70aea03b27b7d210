package com.garralin.ns.zyfx.service;

public interface SyncRsCatalogService {
    /**
     * 服务收藏夹同步
     * @param catalogId
     * @param schemeId
     * @throws Exception
     */
    void syncRscatalog(String catalogId, String schemeId, Integer groupType) throws Exception;

    /**
     * Same parameters as syncRscatalog, applied to the application catalog.
     */
    void syncAppCatalog(String catalogId, String schemeId, Integer groupType) throws Exception;
}
