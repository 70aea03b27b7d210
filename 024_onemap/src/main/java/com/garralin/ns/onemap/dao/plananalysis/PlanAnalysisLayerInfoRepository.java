/*
 * Stores plan layer-info rows and adds one native query that picks a layer type's row with the
 * highest f_year.
 */
package com.garralin.ns.onemap.dao.plananalysis;

import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerInfo;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PlanAnalysisLayerInfoRepository extends CrudRepository<PlanAnalysisLayerInfo, String>,
        JpaSpecificationExecutor<PlanAnalysisLayerInfo> {

    /**
     * Ordering descending with limit 1 keeps only the newest year; a tie on f_year leaves the pick
     * to the database, and no match gives null.
     */
    @Query(value = "select t.* from tb_biz_plan_layerinfo t where t.f_layertypeid=?1 order by t.f_year desc limit 1", nativeQuery = true)
    PlanAnalysisLayerInfo findLastestByLayerTypeId(String layerTypeId);
}
