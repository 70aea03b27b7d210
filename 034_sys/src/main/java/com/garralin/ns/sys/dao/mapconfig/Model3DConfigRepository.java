/*
 * Stores 3D model configs with CRUD and specification queries, plus the current maximum sort
 * value.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.Model3DConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface Model3DConfigRepository extends CrudRepository<Model3DConfig, String>,
        JpaSpecificationExecutor<Model3DConfig> {

	/**
	 * Null when the table is empty.
	 */
	@Query("select max(u.sort) from Model3DConfig u")
	Integer queryMaxSort();
}
