/*
 * Transactional wrapper over SitingAnalysisRecordRepository for siting analysis records. Besides
 * plain save, delete, lookup and filtered listing, it offers a full lookup. That lookup loads a
 * record and then attaches its items, fetched through SitingAnalysisItemService by the record's
 * id.
 */
package com.garralin.ns.onemap.service.analysis.siting;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.sitinganalysis.SitingAnalysisRecordRepository;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisRecord;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SitingAnalysisRecordService {


    @Resource
    private SitingAnalysisRecordRepository sitingAnalysisRecordRepository;
    @Resource
    private SitingAnalysisItemService sitingAnalysisItemService;

    public boolean save(SitingAnalysisRecord item){
        return sitingAnalysisRecordRepository.save(item) != null;
    }

    public void delete(String id){
        sitingAnalysisRecordRepository.deleteById(id);
    }

    public List<SitingAnalysisRecord> queryByFilter(String filterParam, String sortParam) {
        return sitingAnalysisRecordRepository.findAll(new QuerySpecification<>(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    public SitingAnalysisRecord findOne(String id){
        return sitingAnalysisRecordRepository.findById(id).orElse(null);
    }

    /**
     * 根据id获取完整信息
     * @param id
     * @return
     */
    public SitingAnalysisRecord findRichOne(String id){
        // The record is loaded first so the item query is skipped for an unknown id, which yields
        // null rather than an empty record.
        SitingAnalysisRecord item = sitingAnalysisRecordRepository.findById(id).orElse(null);
        if (item != null) {
            // Items are matched by the id passed in, which is the loaded record's id; plain
            // findOne does not perform this step.
            item.setAnalysisItemList(sitingAnalysisItemService.findByAnalysisRecordId(id));
        }
        return item;
    }
}
