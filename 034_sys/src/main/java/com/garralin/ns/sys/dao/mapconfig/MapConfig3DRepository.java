/*
 * Stores 3D map configs grouped by type, with a per-type maximum sort and a per-type listing in
 * sort order.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapConfig3D;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MapConfig3DRepository extends CrudRepository<MapConfig3D, String>,
        JpaSpecificationExecutor<MapConfig3D> {

	/**
	 * Null when no row has the type.
	 */
	@Query("select max(u.sort) from MapConfig3D u where u.type = ?1")
	Integer queryMaxSortByType(String type);

	/**
	 * Rows of one type, ordered by ascending sort.
	 */
	@Query("select u from MapConfig3D u where u.type = ?1 order by u.sort asc")
	List<MapConfig3D> queryByType(String type);
}
