package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;
import java.util.Map;

/**
 * MPJBaseService adds join queries over ProxyObject on top of the IService CRUD.
 */
public interface ProxyObjectService extends MPJBaseService<ProxyObject> {

    void saveOneProxyObject(int type,ProxyObject proxyObject) throws BizException;

    void updateProxyRoute(String serviceIds) throws BizException;

    IPage<ProxyObject> queryByFilter(String userId, String serviceIds, String serviceName, int pageNum, int pageSize) throws Exception;

    IPage<ProxyObject> queryProxyObjectByObject(String filerType, int authorizeType, String userType, String authrizeUser, String serviceName, int pageNum, int pageSize) throws Exception;

    /**
     * Takes the same parameters as queryProxyObjectByObject. pageNum and pageSize are primitive
     * ints, so null cannot be passed.
     */
    IPage<ProxyObject> queryAllProxyObjectByObject(String filerType, int authorizeType, String userType, String authrizeUser, String serviceName, int pageNum, int pageSize) throws Exception;

    void batchAddProxyObject(String serviceIds,String authorizerId, int authorizerType, int operatorType, String userType, ProxyObjectLimit proxyObjectLimit) throws BizException;

    void deleteProxyObject(String id);

    void batchDeleteProxyObject(String proxyUrlIds);

    void toggleProxyObjectEnable(String serviceIds, boolean enable);

    void saveLimitParams(String serviceId, ProxyObjectLimit proxyObjectLimit);

    String queryProxyURL2(String serviceId,String userType);

    String queryProxyURLByServiceId(String serviceId, String authorizerType) throws Exception;

    /**
     * Takes the same filters as the paged queries, but with no paging arguments.
     */
    List<ProxyObject> queryExportData(String filerType, int authorizeType, String userType, String authrizeUser, String serviceName) throws Exception;

    /**
     * The map values are raw Lists, so their element types are not fixed by this signature.
     */
    Map<String,List> queryAllProxyRouterApis(String apiType) throws Exception;
}
