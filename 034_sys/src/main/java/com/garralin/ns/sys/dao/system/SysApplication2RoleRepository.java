/*
 * Links applications to roles: lists a role's links and deletes all links of an application.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysApplication2Role;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysApplication2RoleRepository extends CrudRepository<SysApplication2Role, String>,
        JpaSpecificationExecutor<SysApplication2Role> {

	/**
	 * All links of one role; empty when the role has none.
	 */
	@Query("select u from SysApplication2Role u where u.roleId = ?1")
	List<SysApplication2Role> findApplicationRolesByRoleId(String roleId);

	/**
	 * Removes every role link of the application in one bulk delete.
	 */
	@Modifying
	@Query("delete from SysApplication2Role t where t.applicationId = ?1")
	void deleteByApplicationId(String applicationId);
}
