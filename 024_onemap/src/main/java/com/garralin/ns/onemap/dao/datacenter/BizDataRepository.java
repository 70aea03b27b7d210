/*
 * Spring Data repository for BizData with String ids; it adds JPA Specification queries to the
 * inherited CRUD methods.
 */
package com.garralin.ns.onemap.dao.datacenter;

import com.garralin.ns.onemap.domain.datacenter.BizData;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface BizDataRepository extends CrudRepository<BizData, String>, JpaSpecificationExecutor<BizData> {
}
