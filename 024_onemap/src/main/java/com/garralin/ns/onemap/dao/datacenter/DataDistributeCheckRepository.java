/*
 * Spring Data repository for DataDistributeCheck with String ids; it combines the inherited CRUD
 * methods with JPA Specification queries.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.DataDistributeCheck;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataDistributeCheckRepository extends CrudRepository<DataDistributeCheck, String>, JpaSpecificationExecutor<DataDistributeCheck> {
}
