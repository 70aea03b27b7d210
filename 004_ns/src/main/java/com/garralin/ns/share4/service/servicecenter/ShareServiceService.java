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
    List<ShareService> queryPageByFilter(String filterParam,String sortParam,boolean tempUrl) throws Exception;

    /**
     * Same filter as above, returned as a page using pageindex and pagesize.
     */
    IPage<ShareService> queryPageByFilter(String filterParam, String sortParam, boolean tempUrl, int pageindex, int pagesize) throws Exception;

    /**
     * Catalog-scoped query. isCollect, userId and filterParam further narrow the result page.
     */
    IPage<ShareService> queryCatalogPageByFilter(String nodeId, boolean isCollect, String userId, String filterParam, String sortParam, boolean tempUrl, int pageindex, int pagesize) throws Exception;

    void saveShareDataService(ShareService shareService, ShareDataservice shareDataService, InputStream fileInputStream) throws Exception;

    void saveShareAnalyService(ShareService shareService, ShareAnalysisservice analysisservice, InputStream fileInputStream)throws Exception;

    /**
     * App services take an extra detail stream besides the logo stream.
     */
    void saveShareAppService(ShareService shareService, ShareAppservice shareAppservice, InputStream inputLogo, InputStream inputDetail)throws Exception;

    void deleteServiceBatch(String ids);

    void deleteService(String id);

    boolean existsByOid(String oid);

    /**
     * tempUrl is passed through in the same way as in the query methods.
     */
    ShareService findByOid(String oid,boolean tempUrl);

    ShareServiceDetail findDetailById(String id,boolean tempUrl);

    void deleteServiceImage(String id);

    /**
     * Adds service id to the collection of userId.
     */
    void addToUserCollection(String id, String userId);

    void removeUserCollection(String id, String userId);

    /**
     * Marks the services in the list against the collections of user id.
     */
    void wrappUserCollection(String userId, List<ShareService> list);

    /**
     * Records access statistics for each id in the list.
     */
    void addServiceAccessSt(List<String> serviceIds);

    /**
     * Records search statistics for each id in the list.
     */
    void addServiceSearchSt(List<String> serviceIds);

    /**
     * tempUrl turns the listed service urls into temporary proxy urls.
     */
    List<ShareService> hotService(boolean tempUrl);

    List<ShareService> hotSearchService(boolean tempUrl);

    /**
     * Returns statistics over all services.
     */
    ServiceSt stAllService();
}
