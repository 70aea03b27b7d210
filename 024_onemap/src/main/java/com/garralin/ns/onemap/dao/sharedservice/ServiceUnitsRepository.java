/*
 * Gives ServiceUnits entities CRUD by String id and Specification filtering, with no custom
 * queries.
 */
package com.garralin.ns.onemap.dao.sharedservice;

import com.garralin.ns.onemap.domain.sharedservice.ServiceUnits;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ServiceUnitsRepository extends CrudRepository<ServiceUnits, String>,
        JpaSpecificationExecutor<ServiceUnits> {

}
