/*
 * Stores map services as a tree by pid. It lists a parent's children in sort order, rewrites a
 * sort, and finds the largest sort under a parent.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapService;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface MapServiceRepository extends CrudRepository<MapService, String>,
        JpaSpecificationExecutor<MapService> {

	/**
	 * Direct children of one pid only, ordered by sort.
	 */
	@Query("select u from MapService u where u.pid = ?1 order by u.sort asc")
	List<MapService> findMapServicesByPid(String pid);

	/**
	 * Bulk update of one row's sort by id; entities already loaded keep their old sort.
	 */
	@Modifying
	@Query("update MapService t set t.sort = ?1 where t.id = ?2")
	void updateMapServiceSortById(int sort, String id);

	/**
	 * Null when the pid has no children.
	 */
	@Query("select max(u.sort) from MapService u where u.pid = ?1")
	Integer findMaxSortByPid(String pid);
}
