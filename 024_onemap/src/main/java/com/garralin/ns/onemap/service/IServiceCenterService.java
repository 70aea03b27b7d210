/*
 * Fuzzy search over service basic info, returned as a Spring Data Page for the given sort, page
 * number and page size.
 */
package com.garralin.ns.onemap.service;

import com.garralin.ns.onemap.domain.ServiceBasicInfo;

import org.springframework.data.domain.Page;

public interface IServiceCenterService {
    /**
     * 模糊查询服务
     * @param filter
     */
    Page<ServiceBasicInfo> queryServiceBasicInfoByFilter(String filter, String sortParam, int pageNum, int pageSize);
}
