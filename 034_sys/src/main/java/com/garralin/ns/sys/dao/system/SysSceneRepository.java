/*
 * Gives CRUD and specification queries for SysScene keyed by a String id.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysScene;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface SysSceneRepository extends CrudRepository<SysScene, String>,
        JpaSpecificationExecutor<SysScene> {
}
