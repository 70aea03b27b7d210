/*
 * Stores roles and counts roles by name.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysRole;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SysRoleRepository extends CrudRepository<SysRole, String>,
        JpaSpecificationExecutor<SysRole> {

	/**
	 * Counts roles whose name equals the argument exactly; 0 when none.
	 */
	@Query("select count(u.id) from SysRole u where u.rolename = ?1")
	int queryNameCount(String rolename);
}
