/*
 * Spring Data repository for DataDistributeParam with Long ids; it combines the inherited CRUD
 * methods with JPA Specification queries.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.DataDistributeParam;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataDistributeParamRepository extends CrudRepository<DataDistributeParam, Long>, JpaSpecificationExecutor<DataDistributeParam> {
}
