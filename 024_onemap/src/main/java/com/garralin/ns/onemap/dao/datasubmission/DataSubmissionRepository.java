package com.garralin.ns.onemap.dao.datasubmission;

import com.garralin.ns.onemap.domain.datasubmission.DataSubmission;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * @ClassName DataSubmissionRepository
 */
public interface DataSubmissionRepository extends CrudRepository<DataSubmission,String>, JpaSpecificationExecutor<DataSubmission> {
}
