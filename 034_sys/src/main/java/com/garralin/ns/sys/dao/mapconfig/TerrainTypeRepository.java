/*
 * Stores terrain types and moves the isDefault flag, either across all rows or onto one row by id.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.TerrainType;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface TerrainTypeRepository extends CrudRepository<TerrainType, String>,
        JpaSpecificationExecutor<TerrainType> {

	/**
	 * Sets isDefault on every row; calling it before updateDefaultById leaves only that id with
	 * the value updateDefaultById sets.
	 */
	@Modifying
	@Query("update TerrainType t set t.isDefault = ?1")
	void resetDefault(int isDefault);

	@Modifying
	@Query("update TerrainType t set t.isDefault = ?1 where t.id = ?2")
	void updateDefaultById(int isDefault, String id);
}
