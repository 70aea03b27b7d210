/*
 * Transactional facade over YpyjLayerItemRepository for layer items: save, delete, lookup by id,
 * paged filtering, a full listing through the repository's ordered query, and a batch lookup by a
 * list of ids. Any exception rolls back the call's transaction.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.YpyjLayerItemRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.YpyjLayerItem;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 图层项服务
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class YpyjLayerItemService {

    @Resource
    private YpyjLayerItemRepository ypyjLayerItemRepository;


    public YpyjLayerItem save(YpyjLayerItem ypyjLayerItem){
        return ypyjLayerItemRepository.save(ypyjLayerItem);
    }
    public void delete(String id){
        ypyjLayerItemRepository.deleteById(id);
    }
    /**
     * start is a zero-based page number, not an offset; start=0, limit=50 gives the first 50
     * sorted rows.
     */
    public Page<YpyjLayerItem> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        return ypyjLayerItemRepository.findAll(new QuerySpecification<>(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    /**
     * Hands the whole id list to one repository query rather than fetching each id separately.
     */
    public List<YpyjLayerItem> queryByIds(List<String> ids) {
        return ypyjLayerItemRepository.findByIds(ids);
    }

    public YpyjLayerItem findOne(String id){
        // Returns null instead of an empty Optional when no item has this id.
        return ypyjLayerItemRepository.findById(id).orElse(null);
    }

    public List<YpyjLayerItem> findAll() {
        return ypyjLayerItemRepository.findAllOrderByOrder();
    }

}
