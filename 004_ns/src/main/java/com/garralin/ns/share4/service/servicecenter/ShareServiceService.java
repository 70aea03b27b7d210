package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareAnalysisservice;
import com.garralin.ns.share4.domain.servicecenter.ShareAppservice;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.dto.servicecenter.ServiceSt;
import com.garralin.ns.share4.dto.servicecenter.ShareServiceDetail;

import java.io.InputStream;
import java.util.List;

/**
 * Manages shared services: queries, saving by service type, deletion, user collections and
 * statistics.
 */
public interface ShareServiceService extends IService<ShareService> {
    /**
     * This overload returns every matching service as a list without paging.
     */
    List<ShareService> queryPageByFilter(String userId,String name,boolean isNewModel) throws Exception;

    /**
     * Same filter as above, returned as a page using pageindex and pagesize.
     */
    IPage<ShareService> queryPageByFilter(String userId, String name, boolean isNewModel, int pageindex, int pagesize) throws Exception;

    /**
     * Catalog-scoped query. showChild, type and isPublish further narrow the result page.
     */
    IPage<ShareService> queryCatalogPageByFilter(String userId, boolean showChild, String name, String type, String isPublish, boolean isNewModel, int pageindex, int pagesize) throws Exception;

    void saveShareDataService(ShareService shareService, ShareDataservice shareDataService, InputStream fileInputStream) throws Exception;

    void saveShareAnalyService(ShareService shareService, ShareAnalysisservice analysisservice, InputStream fileInputStream)throws Exception;

    /**
     * App services take an extra shape stream besides the main file stream.
     */
    void saveShareAppService(ShareService shareService, ShareAppservice shareAppservice, InputStream fileInputStream, InputStream shapeInputStream)throws Exception;

    void deleteServiceBatch(String oids);

    void deleteService(String oid);

    boolean existsByOid(String oid);

    /**
     * isNewModel is passed through in the same way as in the query methods.
     */
    ShareService findByOid(String oid,boolean isNewModel);

    ShareServiceDetail findDetailById(String oid,boolean isNewModel);

    void deleteServiceImage(String oid);

    /**
     * Adds service oid to the collection of user id.
     */
    void addToUserCollection(String id, String oid);

    void removeUserCollection(String id, String oid);

    /**
     * Marks the services in the list against the collections of user id.
     */
    void wrappUserCollection(String id, List<ShareService> list);

    /**
     * Records access statistics for each oid in the list.
     */
    void addServiceAccessSt(List<String> oids);

    /**
     * Records search statistics for each oid in the list.
     */
    void addServiceSearchSt(List<String> oids);

    /**
     * hasAuth is passed to restrict the hot service list.
     */
    List<ShareService> hotService(boolean hasAuth);

    List<ShareService> hotSearchService(boolean hasAuth);

    /**
     * Returns statistics over all services.
     */
    ServiceSt stAllService();
}
