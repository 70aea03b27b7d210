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
     * type is an int whose values this interface does not define; failures surface as
     * BizException.
     */
    void saveOneProxyObject(int type, ProxyObject obj) throws BizException;

    /**
     * 更新服务路由
     */
    void updateProxyRoute(String id) throws BizException;

    /**
     * 根据条件查询对象列表
     */
    IPage<ProxyObject> queryByFilter(String filter, String appid, String status, int pageNum, int pageSize) throws Exception;


    /**
     * 根据代理对象条件分页查询
     */
    IPage<ProxyObject> queryProxyObjectByObject(String appid, int type, String namefilter, String ipscope, String port, int pageNum, int pageSize) throws Exception;


    /**
     * 查询所有可用统计的服务
     */
    IPage<ProxyObject> queryAllProxyObjectByObject(String appid, int type, String namefilter, String ipscope, String port, int pageNum, int pageSize) throws Exception;


    /**
     * 批量新增代理对象
     */
    void batchAddProxyObject(String appid, String ipscope, int port, int portcount, String service, ProxyObjectLimit limit) throws BizException;


    void deleteProxyObject(String pid);

    /**
     * ids is one String, unlike the single pid in deleteProxyObject.
     */
    void batchDeleteProxyObject(String ids);

    void toggleProxyObjectEnable(String id, boolean enable);

    /**
     * Limits are keyed by ipscope, not by object id.
     */
    void saveLimitParams(String ipscope, ProxyObjectLimit limit);

    String queryProxyURL(String id);

    /**
     * Looks up by ip and port given as strings, instead of by object id as queryProxyURL does.
     */
    String queryProxyURL2(String ip, String port);

}
