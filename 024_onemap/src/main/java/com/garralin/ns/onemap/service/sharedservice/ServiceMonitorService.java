/*
 * Reads map-service monitoring data through ServiceMonitorRepository. Summary counts come back as
 * strings in a map, and ServiceMonitor rows come back in pages for two list views.
 */
package com.garralin.ns.onemap.service.sharedservice;

import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sharedservice.ServiceMonitorRepository;
import com.garralin.ns.onemap.domain.sharedservice.ServiceMonitor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * 地图服务监控（视图 v_service_monitor）
 */
@Service
public class ServiceMonitorService {

    @Autowired
    ServiceMonitorRepository serviceMonitorDao;

    public Map<String, String> queryStaticInfo() {
        Map<String, String> result = new HashMap<>();
        // String.valueOf turns a null count into the text null rather than failing.
        result.put("serviceCount", String.valueOf(serviceMonitorDao.getServiceCount()));
        result.put("visitUserCount", String.valueOf(serviceMonitorDao.getVisitUserCount()));
        result.put("accessServiceCount", String.valueOf(serviceMonitorDao.getAccessServiceCount()));
        // The first element of the returned array is itself a row of three values, stored in
        // column order under zcj, cgcs and sbcs; an empty result throws
        // ArrayIndexOutOfBoundsException.
        Object[] times = (Object[]) serviceMonitorDao.getServiceAccessTimes()[0];
        result.put("zcj", String.valueOf(times[0]));
        result.put("cgcs", String.valueOf(times[1]));
        result.put("sbcs", String.valueOf(times[2]));
        return result;
    }

    public Page<ServiceMonitor> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // Here start goes straight through as the zero-based page number.
        return serviceMonitorDao.findAll(new QuerySpecification<ServiceMonitor>(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public EasyUIResponse queryByGroupFilter(String filterParam, String sortParam, int start, int limit, String token) {
        EasyUIResponse response = new EasyUIResponse();
        Page<ServiceMonitor> pager = serviceMonitorDao.findInfoByFilter(
                PageRequest.of(start / limit, limit, QueryParamUtil.parseSortParams(sortParam)));
        response.setTotal(pager.getTotalElements());
        response.setRows(pager.getContent());
        return response;
    }
}
