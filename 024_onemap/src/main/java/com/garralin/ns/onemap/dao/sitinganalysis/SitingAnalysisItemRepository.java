/*
 * Spring Data repository for SitingAnalysisItem entities, with CRUD, specification queries and a
 * lookup of all items in one analysis.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SitingAnalysisItemRepository extends CrudRepository<SitingAnalysisItem,String>, JpaSpecificationExecutor<SitingAnalysisItem> {

    /**
     * The argument is compared with the entity's analysisId field. No ordering is applied, so the
     * item order is not fixed.
     */
    @Query("select t from SitingAnalysisItem  t where t.analysisId = ?1")
    List<SitingAnalysisItem> findByAnalysisRecordId(String analysisId);

}
