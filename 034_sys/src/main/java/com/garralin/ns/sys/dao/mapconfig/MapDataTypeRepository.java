/*
 * Stores map data types: lists them per config type in sort order, and updates the sort or the
 * status of one row by id. The interface-level @Transactional supplies the transaction the two
 * updates need.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapDataType;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface MapDataTypeRepository extends CrudRepository<MapDataType, String>,
        JpaSpecificationExecutor<MapDataType> {

	/**
	 * Types of one config type by ascending sort; a null configtype matches nothing under SQL
	 * equality.
	 */
	@Query("select u from MapDataType u where u.configtype = ?1 order by u.sort asc")
	List<MapDataType> findAllMapDataTypeByConfigtype(Integer configtype);

	/**
	 * Sets the sort of one row; calling it for each row in turn rewrites the order the listing
	 * above returns.
	 */
	@Modifying
	@Query("update MapDataType t set t.sort = ?1 where t.id = ?2")
	void updateMapDataTypeSortById(int sort, String id);

	/**
	 * Sets the status of one row by id; other rows are untouched.
	 */
	@Modifying
	@Query("update MapDataType t set t.status = ?1 where t.id = ?2")
	void updateMapDataTypeStatusById(int status, String id);
}
