/*
 * Stores building configs with CRUD and specification queries, plus the current maximum sort
 * value.
 */
package com.garralin.ns.sys.dao.mapconfig;

import com.garralin.ns.sys.domain.mapconfig.BuildConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface BuildConfigRepository extends CrudRepository<BuildConfig, String>,
        JpaSpecificationExecutor<BuildConfig> {

	/**
	 * Null when the table is empty, so a caller must handle null before adding one.
	 */
	@Query("select max(u.sort) from BuildConfig u")
	Integer queryMaxSort();
}
