/*
 * Pages through ServiceBasicInfo via a Spring Data repository. A filter string becomes a
 * QuerySpecification, and QueryParamUtil turns a sort string into the sort order. Every method
 * runs in a transaction because of the class-level annotation.
 */
package com.garralin.ns.onemap.service.impl;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.ServiceBasicInfoRepository;
import com.garralin.ns.onemap.domain.ServiceBasicInfo;
import com.garralin.ns.onemap.service.IServiceCenterService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务资源中心服务层实现
 */
@Service
@Transactional
public class ServiceCenterServiceImpl implements IServiceCenterService {

    @Autowired
    ServiceBasicInfoRepository serviceBasicInfoDao;

    @Override
    public Page<ServiceBasicInfo> queryServiceBasicInfoByFilter(String filterParam,
                                                                String sortParam,
                                                                int start, int limit) {
        // PageRequest.of takes a zero-based page index, so start is a page number and not a row
        // offset: start 2 with limit 10 returns rows 21 to 30, and a limit below 1 is rejected by
        // PageRequest.
        Page<ServiceBasicInfo> results = serviceBasicInfoDao.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)
                ));
        return results;
    }
}
