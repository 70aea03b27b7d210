/*
 * Stores terrain configs and updates their state, either for one id or for every row of a type,
 * plus the maximum sort.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.TerrainConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface TerrainConfigRepository extends CrudRepository<TerrainConfig, String>,
        JpaSpecificationExecutor<TerrainConfig> {

	/**
	 * Parameters are id then state, the reverse of updateAllStateByType.
	 */
	@Modifying
	@Query("update TerrainConfig t set t.state = ?2 where t.id = ?1")
	void updateState(String id, int state);

	/**
	 * Sets state on every row of the type.
	 */
	@Modifying
	@Query("update TerrainConfig t set t.state = ?1 where t.type = ?2")
	void updateAllStateByType(int state, String type);

	/**
	 * Null when the table is empty.
	 */
	@Query("select max(u.sort) from TerrainConfig u")
	Integer queryMaxSort();
}
