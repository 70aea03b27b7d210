/*
 * Stores map query services and lists them by their isDefault value in sort order.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapQueryService;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MapQueryServiceRepository extends CrudRepository<MapQueryService, String>,
        JpaSpecificationExecutor<MapQueryService> {

	/**
	 * Filters on isDefault, not a type column, ordered by ascending sort.
	 */
	@Query("select u from MapQueryService u where u.isDefault = ?1 order by u.sort asc")
	List<MapQueryService> findMapQueryServiceByType(int isDefault);
}
