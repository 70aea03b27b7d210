/*
 * Reads and writes plan-analysis layer records and finds the latest layer for a layer type. The
 * two lookup methods share one sequence. They resolve the layer type, by name or by id, and then
 * ask the repository for that type's latest layer info. Finally they set the matching data source
 * and the type onto the returned entity. Whenever the type or the layer info is missing, they log
 * it and return an empty Optional instead of null. PlanAnalysisBookmarkService calls the id-based
 * lookup to name the layers of each bookmark.
 */
package com.garralin.ns.onemap.service.analysis.plan;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisLayerInfoRepository;
import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerInfo;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.onemap.service.datacenter.MyDataSourceService;

import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class PlanAnalysisLayerInfoService {
    private static final Logger log = LoggerFactory.getLogger(PlanAnalysisLayerInfoService.class);

    @Resource
    private PlanAnalysisLayerInfoRepository planAnalysisLayerInfoRepository;

    @Resource
    private PlanAnalysisLayerTypeService planAnalysisLayerTypeService;

    @Resource
    private MyDataSourceService myDataSourceService;

    public PlanAnalysisLayerInfo save(PlanAnalysisLayerInfo planAnalysisType) {
        return planAnalysisLayerInfoRepository.save(planAnalysisType);
    }

    public PlanAnalysisLayerInfo findOne(String id) {
        // Returns null rather than an Optional when no record has this id.
        return planAnalysisLayerInfoRepository.findById(id).orElse(null);
    }

    public void delete(String id) {
        planAnalysisLayerInfoRepository.deleteById(id);
    }

    public Page<PlanAnalysisLayerInfo> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // start is a page index passed to PageRequest.of, not a row offset.
        return planAnalysisLayerInfoRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
    }

    /**
     * 根据图层节点名称，找到对应的最新版本图层
     */
    public Optional<PlanAnalysisLayerInfo> findLastestByLayerType(String layerTypeName) {
        // When several types share a name, only the one the service returns first is used.
        PlanAnalysisLayerType planAnalysisLayerType = planAnalysisLayerTypeService.findFirstByName(layerTypeName);
        if (planAnalysisLayerType == null) {
            log.info("未找到{}对应的类型PlanAnalysisLayerType", layerTypeName);
            return Optional.empty();
        }

        // Which record counts as latest is decided by the repository query, keyed on the type's
        // id.
        PlanAnalysisLayerInfo layerInfo = planAnalysisLayerInfoRepository.findLastestByLayerTypeId(planAnalysisLayerType.getId());
        if (layerInfo == null) {
            log.info("未找到{}对应的类型PlanAnalysisLayerInfo", planAnalysisLayerType.getId());
            return Optional.empty();
        }
        // The data source is found by the layer's datasourceId and set as returned, without a null
        // check.
        MyDataSource dataSource = myDataSourceService.findOne(layerInfo.getDatasourceId());
        layerInfo.setMyDataSource(dataSource);
        // The resolved type is set on the layer so that callers get the type and the data source
        // with it.
        layerInfo.setPlanAnalysisLayerType(planAnalysisLayerType);

        return Optional.of(layerInfo);
    }

    /**
     * 根据图层节点id，找到对应的最新版本图层
     */
    public Optional<PlanAnalysisLayerInfo> findLastestByLayerTypeId(String layerTypeId) {
        // Looks the type up by its id but otherwise follows the same steps and empty-result rules
        // as findLastestByLayerType.
        PlanAnalysisLayerType planAnalysisLayerType = planAnalysisLayerTypeService.findOne(layerTypeId);
        if (planAnalysisLayerType == null) {
            log.info("未找到{}对应的类型PlanAnalysisLayerType", layerTypeId);
            return Optional.empty();
        }

        // Uses the id of the loaded type, which has the same value as layerTypeId once the lookup
        // succeeds.
        PlanAnalysisLayerInfo layerInfo = planAnalysisLayerInfoRepository.findLastestByLayerTypeId(planAnalysisLayerType.getId());
        if (layerInfo == null) {
            log.info("未找到{}对应的类型PlanAnalysisLayerInfo", planAnalysisLayerType.getId());
            return Optional.empty();
        }
        // Same data-source attachment as the name-based lookup; a missing data source is not
        // treated as an empty result.
        MyDataSource dataSource = myDataSourceService.findOne(layerInfo.getDatasourceId());
        layerInfo.setMyDataSource(dataSource);
        layerInfo.setPlanAnalysisLayerType(planAnalysisLayerType);

        return Optional.of(layerInfo);
    }
}
