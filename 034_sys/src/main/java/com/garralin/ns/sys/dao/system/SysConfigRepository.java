/*
 * Stores system configs and looks one up by its key through a native query.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SysConfigRepository extends CrudRepository<SysConfig, String>,
        JpaSpecificationExecutor<SysConfig> {

	/**
	 * Null when no row has the key; Spring Data throws when several rows have it.
	 */
	@Query(value = "select * from tbsys_config where f_key = ?1", nativeQuery = true)
	SysConfig queryByKey(String key);
}
