/*
 * Passes OnlineScheme queries and writes straight to its repository, turning filter and sort
 * strings into query specifications and sort orders.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.OnlineSchemeRepository;
import com.garralin.ns.onemap.domain.catalog.OnlineScheme;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class OnlineSchemeService {

    private final Logger logger = LoggerFactory.getLogger(OnlineSchemeService.class);

    @Autowired
    OnlineSchemeRepository onlineSchemeDao;

    public Page<OnlineScheme> queryByFilter(String filterParam, String sortParam,
            int start, int limit) throws Exception {

        // start goes to PageRequest.of as a zero-based page number, not a row offset, so start 2
        // with limit 10 returns matches 20 to 29.
        Page<OnlineScheme> pager = onlineSchemeDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        return pager;
    }

    public List<OnlineScheme> listAll(String filterParam, String sortParam) throws Exception {

        List<OnlineScheme> list = new ArrayList<>();
        // The empty list is replaced by the repository result, which uses the same filter and sort
        // formats as queryByFilter but returns every match.
        list = onlineSchemeDao.findAll(new QuerySpecification(filterParam),
                QueryParamUtil.parseSortParams(sortParam));

        return list;
    }

    public OnlineScheme addScheme(OnlineScheme scheme) {

        // save inserts or updates depending on the scheme's id.
        return onlineSchemeDao.save(scheme);
    }

    public void deleteScheme(String id) {

        onlineSchemeDao.deleteById(id);

    }

}
