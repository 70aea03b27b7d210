/*
 * Thin transactional facade over FactorItemRepository for analysis factors: save, delete by id,
 * fetch one, list all through the repository's ordered query, and page through a filter string.
 * Every public method runs in the class-level transaction, which rolls back on any exception,
 * checked ones included.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.FactorItemRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.FactorItem;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 分析因子服务
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class FactorItemService {

    @Resource
    private FactorItemRepository factorItemRepository;

    public FactorItem save(FactorItem factorItem){
        return factorItemRepository.save(factorItem);
    }
    public void delete(String id){
        factorItemRepository.deleteById(id);
    }

    /**
     * start is a zero-based page index, not a row offset: start=2, limit=10 yields sorted rows 20
     * to 29, and PageRequest rejects a negative start or a limit below 1.
     */
    public Page<FactorItem> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        return factorItemRepository.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    public FactorItem findOne(String id){
        return factorItemRepository.findById(id).orElse(null);
    }

    public List<FactorItem> findAll() {
        return factorItemRepository.findAllOrderByOrder();
    }

}
