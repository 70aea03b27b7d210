/*
 * Gives AnalyService entities basic CRUD by String id plus Specification-based filtering, with no
 * queries of its own.
 */
package com.garralin.ns.onemap.dao.servicecatalog;

import com.garralin.ns.onemap.domain.servicecatalog.AnalyService;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface AnalyServiceRepository extends CrudRepository<AnalyService, String>,
        JpaSpecificationExecutor<AnalyService> {

}
