/*
 * Spring Data repository for DataDistributeUser with String ids; it combines the inherited CRUD
 * methods with JPA Specification queries.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.DataDistributeUser;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface DataDistributeUserRepository extends CrudRepository<DataDistributeUser, String>, JpaSpecificationExecutor<DataDistributeUser> {
}
