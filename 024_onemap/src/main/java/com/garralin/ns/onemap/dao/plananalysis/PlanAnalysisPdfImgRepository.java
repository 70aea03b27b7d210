/*
 * Stores PDF image records and finds the one that matches a code within a given analysis id.
 */
package com.garralin.ns.onemap.dao.plananalysis;

import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisPdfImg;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface PlanAnalysisPdfImgRepository extends CrudRepository<PlanAnalysisPdfImg, String>,
        JpaSpecificationExecutor<PlanAnalysisPdfImg> {

    /**
     * Null when nothing matches; two records that share code and analyzeId make this single-result
     * query throw.
     */
    @Query("select t from PlanAnalysisPdfImg t where t.code = ?1 and t.analyzeId = ?2")
    PlanAnalysisPdfImg findOneByCodeAndAnalyzeId(String code, String analyzeId);
}
