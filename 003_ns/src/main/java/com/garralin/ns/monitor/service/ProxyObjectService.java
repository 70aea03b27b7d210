/*
 * Declares proxy-object management on MPJBaseService. It covers saving, batch add and delete,
 * enabling and limits, paged queries by filter or by owning object, proxy URL lookup, export data,
 * and listing an object's router APIs. Many methods take an objectId with an int objectType to
 * name the owner.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;
import java.util.Map;

public interface ProxyObjectService extends MPJBaseService<ProxyObject> {

    /**
     * authWay is passed alongside the entity and chooses how the proxy is authorized.
     */
    void saveOneProxyObject(int authWay,ProxyObject proxyObject) throws BizException;

    /**
     * Rebuilds proxy routing for one service id.
     */
    void updateProxyRoute(String serviceId) throws BizException;

    IPage<ProxyObject> queryByFilter(String filterParam, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;

    /**
     * Pages the proxy objects owned by objectId of the given objectType;
     * queryAllProxyObjectByObject takes the same arguments.
     */
    IPage<ProxyObject> queryProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;

    IPage<ProxyObject> queryAllProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;

    /**
     * serviceIds is a single String covering several services, and proxyObjectLimit applies the
     * same limit settings to each proxy created in the batch.
     */
    void batchAddProxyObject(String objectId,String objectName, int objectType, int authWay, String serviceIds, ProxyObjectLimit proxyObjectLimit) throws BizException;

    void deleteProxyObject(String id);

    void batchDeleteProxyObject(String ids);

    /**
     * One boolean sets all listed ids to enabled or disabled, so one call cannot mix the two
     * states.
     */
    void toggleProxyObjectEnable(String ids, boolean enable);

    void saveLimitParams(String ids, ProxyObjectLimit proxyObjectLimit);

    /**
     * Builds the proxy URL from proxyUrl and a record id, while queryProxyURLByServiceId keys on
     * the service id.
     */
    String queryProxyURL2(String proxyUrl,String id);

    String queryProxyURLByServiceId(String proxyUrl, String serviceId) throws Exception;

    /**
     * Takes the paged query's filters without pageNum and pageSize, so the export gets the full
     * matching list.
     */
    List<ProxyObject> queryExportData(String objectId, int objectType, String filterParam, String sortParam, String serviceName) throws Exception;

    /**
     * Values are raw Lists keyed by String, so callers cast the elements they read.
     */
    Map<String,List> queryAllProxyRouterApis(String objectId) throws Exception;
}
