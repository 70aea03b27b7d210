/*
 * Stores plan layer types, which form a tree through a parent id. Its queries fetch a type by
 * name, the children of a parent in f_order order, types by an id list, and the largest order
 * value under a parent.
 */
package com.garralin.ns.onemap.dao.plananalysis;

import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PlanAnalysisLayerTypeRepository extends CrudRepository<PlanAnalysisLayerType, String>,
        JpaSpecificationExecutor<PlanAnalysisLayerType> {

    /**
     * With no order by, the database decides which row comes back when names repeat.
     */
    @Query(value = "select t.* from tb_biz_plan_layertype t where t.f_name = ?1 limit 1", nativeQuery = true)
    PlanAnalysisLayerType findFirstByName(String layerTypeName);

    @Query(value = "select t.* from tb_biz_plan_layertype t where t.f_parentid = ?1 order by t.f_order", nativeQuery = true)
    List<PlanAnalysisLayerType> findAllByParentId(String parentId);

    @Query("select u from PlanAnalysisLayerType u where u.id in (?1)")
    List<PlanAnalysisLayerType> findAllNameByIds(List<String> ids);

    /**
     * Max over no rows is null, hence the Integer return when a parent has no children yet.
     */
    @Query("select max(u.order) from PlanAnalysisLayerType u where u.parentId = ?1")
    Integer getMaxSort(String parid);
}
