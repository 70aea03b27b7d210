/*
 * Transactional wrapper over SitingAnalysisItemRepository for the items of a siting analysis:
 * save, delete, fetch by id, list by filter, and list the items of one analysis record, which
 * SitingAnalysisRecordService uses to fill in a full record.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.SitingAnalysisItemRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisItem;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SitingAnalysisItemService {


    @Resource
    private SitingAnalysisItemRepository sitingAnalysisItemRepository;


    /**
     * Reports success as a boolean; a failing save surfaces as an exception that rolls the
     * transaction back rather than as false.
     */
    public boolean save(SitingAnalysisItem item){
        return sitingAnalysisItemRepository.save(item) != null;
    }

    public void delete(String id){
        sitingAnalysisItemRepository.deleteById(id);
    }

    /**
     * Unpaged: returns every matching row, sorted by the parsed sort string.
     */
    public List<SitingAnalysisItem> queryByFilter(String filterParam, String sortParam) {
        return sitingAnalysisItemRepository.findAll(new QuerySpecification<>(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    public SitingAnalysisItem findOne(String id){
        return sitingAnalysisItemRepository.findById(id).orElse(null);
    }

    public List<SitingAnalysisItem> findByAnalysisRecordId(String analysisRecordId) {
        return sitingAnalysisItemRepository.findByAnalysisRecordId(analysisRecordId);
    }
}
