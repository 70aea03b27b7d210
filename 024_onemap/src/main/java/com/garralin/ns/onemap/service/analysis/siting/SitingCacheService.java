/*
 * Transactional wrapper over SitingCacheRepository offering save, delete by id, lookup by id that
 * returns null when absent, and an unpaged filtered, sorted listing; any exception rolls back the
 * call's transaction.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.SitingCacheRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingCache;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SitingCacheService {


    @Resource
    private SitingCacheRepository sitingCacheRepository;

    /**
     * True on success; save failures come back as exceptions, not as false.
     */
    public boolean save(SitingCache item){
        return sitingCacheRepository.save(item) != null;
    }

    public void delete(String id){
        sitingCacheRepository.deleteById(id);
    }

    /**
     * Returns every row matching the filter string, with no page limit.
     */
    public List<SitingCache> queryByFilter(String filterParam, String sortParam) {
        return sitingCacheRepository.findAll(new QuerySpecification<>(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    public SitingCache findOne(String id){
        return sitingCacheRepository.findById(id).orElse(null);
    }

}
