/*
 * Spring Data repository for DataDistributeSetting with Long ids; it combines the inherited CRUD
 * methods with JPA Specification queries.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.DataDistributeSetting;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataDistributeSettingRepository extends CrudRepository<DataDistributeSetting, Long>, JpaSpecificationExecutor<DataDistributeSetting> {
}
