/*
 * Declares the monitoring module's access to shared service data: granting access in bulk, looking
 * up service details by id or name, listing services, building catalog chart data and counting
 * components.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.ServiceInfoDTO;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.sys.dto.SysUserDTO;

import java.util.Date;
import java.util.List;

public interface ApiService {


    void batchAuth(SysUserDTO auther, List<SysUserDTO> applyers, List<String> serviceIds, Date upTime, Integer type, Integer AuthorizerType, String ipScope,String frequency) throws Exception;

    ServiceInfoDTO getResourceUrl(String id,Integer type) throws Exception;

    List<String> queryServiceIds(String name);

    List<ShareService> queryService(Integer group);

    /**
     * Does the same lookup as queryService(group), but loads only the columns passed; the omitted
     * fields stay null.
     */
    List<ShareService> queryService(Integer group, SFunction<ShareService,?>... columns);

    List<EchartsResultDTO> queryServiceCatalog(Integer type) throws Exception;

    ServiceInfoDTO ServiceInfoByFilter(String name, Integer type);

    Long queryComponent();
}
