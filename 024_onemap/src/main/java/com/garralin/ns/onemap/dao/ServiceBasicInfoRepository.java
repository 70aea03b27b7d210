/*
 * Spring Data repository for service basic info rows keyed by Long.
 */
package com.garralin.ns.onemap.dao;

import com.garralin.ns.onemap.domain.ServiceBasicInfo;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ServiceBasicInfoRepository extends CrudRepository<ServiceBasicInfo, Long>, JpaSpecificationExecutor<ServiceBasicInfo>
{
	/**
	 * Single-result JPQL lookup, so it returns null when no row has the id.
	 */
	@Query("select u from ServiceBasicInfo u where u.id=?1")
	ServiceBasicInfo findServiceBasicInfoById(long id);
}
