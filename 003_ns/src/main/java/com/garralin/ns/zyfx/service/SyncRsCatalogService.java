package com.garralin.ns.zyfx.service;

public interface SyncRsCatalogService {
    /**
     * 服务收藏夹同步
     * @param type
     * @param pid
     * @throws Exception
     */
    void syncRscatalog(String type, String pid, Integer updateServerNum) throws Exception;

    /**
     * Same parameters as syncRscatalog, applied to the application catalog.
     */
    void syncAppCatalog(String type, String pid, Integer updateServerNum) throws Exception;
}
