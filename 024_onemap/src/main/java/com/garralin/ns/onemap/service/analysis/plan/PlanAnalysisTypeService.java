/*
 * Thin transactional service over the rule repository: save, delete by id, a filtered paged query,
 * and lookups by ytfldm with layer type id or by layer type id alone.
 */
package com.garralin.ns.onemap.service.analysis.plan;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisTypeRepository;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisType;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class PlanAnalysisTypeService{
	@Resource
	private PlanAnalysisTypeRepository planAnalysisTypeRepository;
	
	public PlanAnalysisType save(PlanAnalysisType planAnalysisType) {
    	return planAnalysisTypeRepository.save(planAnalysisType);
    }

	public void delete(String id) {
		planAnalysisTypeRepository.deleteById(id);
	}

	/**
	 * start is passed to PageRequest.of as a zero-based page number.
	 */
	public Page<PlanAnalysisType> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        return planAnalysisTypeRepository.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

    }

	/**
	 * Looks up the record for the pair that uploadRuleExcel writes: first-column code and layer
	 * type id.
	 */
	public PlanAnalysisType findByYtfldmAndLayerTypeId(String ytfldm,String layerTypeId) {
		return planAnalysisTypeRepository.findByYtfldmAndLayerTypeId(ytfldm, layerTypeId);
	}
	
	public List<PlanAnalysisType> findByLayerTypeId(String layerTypeId){
		return planAnalysisTypeRepository.findByLayerTypeId(layerTypeId);
	}
	
}
