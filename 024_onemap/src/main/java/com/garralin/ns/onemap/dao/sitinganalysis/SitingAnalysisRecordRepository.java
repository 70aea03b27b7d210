/*
 * Spring Data repository for SitingAnalysisRecord entities keyed by String id, offering only the
 * inherited CRUD and specification query methods.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisRecord;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface SitingAnalysisRecordRepository extends CrudRepository<SitingAnalysisRecord,String>, JpaSpecificationExecutor<SitingAnalysisRecord> {
    
}
