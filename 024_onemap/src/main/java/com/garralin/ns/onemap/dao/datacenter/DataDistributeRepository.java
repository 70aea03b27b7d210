/*
 * Spring Data repository for DataDistribute with Long ids; it combines the inherited CRUD methods
 * with JPA Specification queries.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.DataDistribute;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataDistributeRepository extends CrudRepository<DataDistribute, Long>, JpaSpecificationExecutor<DataDistribute> {
}
