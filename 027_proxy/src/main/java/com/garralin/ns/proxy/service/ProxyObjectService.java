package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.proxy.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.github.yulichang.base.MPJBaseService;

/**
 * 代理对象
 */
public interface ProxyObjectService extends MPJBaseService<ProxyObject> {

    /**
     * authWay is an int whose values this interface does not define; failures surface as
     * BizException.
     */
    void saveOneProxyObject(int authWay, ProxyObject obj) throws BizException;

    /**
     * 更新服务路由
     */
    void updateProxyRoute(String serviceId) throws BizException;

    /**
     * 根据条件查询对象列表
     */
    IPage<ProxyObject> queryByFilter(String filter, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;


    /**
     * 根据代理对象条件分页查询
     */
    IPage<ProxyObject> queryProxyObjectByObject(String objectId, int type, String filterParam, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;


    /**
     * 查询所有可用统计的服务
     */
    IPage<ProxyObject> queryAllProxyObjectByObject(String objectId, int type, String filterParam, String sortParam, String serviceName, int pageNum, int pageSize) throws Exception;


    /**
     * 批量新增代理对象
     */
    void batchAddProxyObject(String objectId, String objectName, int objectType, int authWay, String serviceIds, ProxyObjectLimit limit) throws BizException;


    void deleteProxyObject(String id);

    /**
     * ids is one String, unlike the single id in deleteProxyObject.
     */
    void batchDeleteProxyObject(String ids);

    void toggleProxyObjectEnable(String ids, boolean enable);

    /**
     * Limits are keyed by object ids, given as one comma-separated String.
     */
    void saveLimitParams(String ids, ProxyObjectLimit limit);

    String queryProxyURL(String id);

    /**
     * Builds on the given proxyUrl base, instead of the configured one that queryProxyURL uses.
     */
    String queryProxyURL2(String proxyUrl, String id);

}
