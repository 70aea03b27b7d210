package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.zyfx.domain.ZyfxObject;

import java.util.Date;
import java.util.List;

/**
 * Declares the service-catalogue lookups used by monitoring: resolving a resource address, mapping
 * names to service ids and back, catalogue chart data, batch authorization, and listing ZyfxObject
 * services by type.
 */
public interface ApiService {

    /**
     * 获取资源地址
     * @return
     */
    ServiceInfoDTO getResourceUrl(String serviceId, Integer type) throws Exception;
    /**
     * A name can match several services, so this returns a list of ids, whereas queryServiceName
     * returns a single name for one id.
     */
    List<String> queryServiceIds(String name);
    String queryServiceName(String serviceId);
    List<EchartsResultDTO> queryServiceCatalog(Integer serviceType) throws Exception;

    /**
     * Takes one authorizing user, a list of applicants and a list of service ids in a single call,
     * together with upTime, ipScope and frequency for the grant.
     */
    void batchAuth(SysUserDTO auther, List<SysUserDTO> applyers, List<String> serviceIds,
                   Date upTime, Integer type, Integer AuthorizerType, String ipScope, String frequency) throws Exception;

    /**
     * name and serviceType together narrow the lookup to a single ServiceInfoDTO.
     */
    ServiceInfoDTO ServiceInfoByFilter(String name, Integer serviceType);

    Long queryComponent();
    /**
     * Column selection uses MyBatis-Plus method references such as ZyfxObject getters. A call like
     * queryService(type) binds to the single-argument overload, because Java prefers fixed arity
     * over varargs.
     */
    List<ZyfxObject> queryService(Integer type, SFunction<ZyfxObject, ?>... columns);
    List<ZyfxObject> queryService(Integer type);
}
