/*
 * Gives DataService entities CRUD by String id and Specification filtering, with nothing beyond
 * the inherited methods.
 */
package com.garralin.ns.onemap.dao.servicecatalog;

import com.garralin.ns.onemap.domain.servicecatalog.DataService;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataServiceRepository extends CrudRepository<DataService, String>,
        JpaSpecificationExecutor<DataService> {

}
