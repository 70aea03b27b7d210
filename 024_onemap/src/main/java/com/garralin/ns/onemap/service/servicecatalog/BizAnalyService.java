/*
 * Runs paged, filtered and sorted queries over analysis service records. QuerySpecification parses
 * the filter string, QueryParamUtil parses the sort string, and start is the zero-based page
 * number passed to PageRequest. The class-level @Transactional annotation runs each public call in
 * a transaction.
 */
package com.garralin.ns.onemap.service.servicecatalog;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.servicecatalog.AnalyServiceRepository;
import com.garralin.ns.onemap.domain.servicecatalog.AnalyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BizAnalyService extends BaseService {
    @Autowired
    AnalyServiceRepository analyServiceDao;
    private Logger logger = LoggerFactory.getLogger(BizAnalyService.class);

    public Page<AnalyService> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        //获取分页对象
        Page<AnalyService> pager = analyServiceDao.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return pager;
    }
}
