/*
 * Stores map configs. A bulk update rewrites the config text by config type, with the
 * interface-level @Transactional supplying the transaction it needs.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.MapConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface MapConfigRepository extends CrudRepository<MapConfig, String>,
        JpaSpecificationExecutor<MapConfig> {

	/**
	 * Overwrites config on every row with that configtype, possibly several or none; entities
	 * already loaded keep their old values.
	 */
	@Modifying
	@Query("update MapConfig t set t.config = ?1 where t.configtype = ?2")
	void updateMapConfigbyConfigtype(String config, int configtype);
}
