/*
 * Reads plan analysis types from tb_biz_plan_analysistype by layer type id: all of them, or the
 * first that also matches an ytfldm code.
 */
package com.garralin.ns.onemap.dao.plananalysis;

import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PlanAnalysisTypeRepository extends CrudRepository<PlanAnalysisType, String>,
        JpaSpecificationExecutor<PlanAnalysisType> {

    /**
     * limit 1 keeps this single-entity return from failing on duplicate pairs, but the row chosen
     * is unordered.
     */
    @Query(value = "select t.* from tb_biz_plan_analysistype t where t.f_ytfldm = ?1 and t.f_layertypeid = ?2 limit 1", nativeQuery = true)
    PlanAnalysisType findByYtfldmAndLayerTypeId(String ytfldm, String layerTypeId);

    /**
     * Gives an empty list, not null, when the layer type has no analysis types.
     */
    @Query(value = "select t.* from tb_biz_plan_analysistype t where t.f_layertypeid = ?1", nativeQuery = true)
    List<PlanAnalysisType> findByLayerTypeId(String layerTypeId);
}
