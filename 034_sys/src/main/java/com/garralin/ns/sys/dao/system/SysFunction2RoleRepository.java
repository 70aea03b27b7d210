/*
 * Reads function–role links by a set of role ids, by those roles plus one menu, or by menu alone.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysFunction2Role;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface SysFunction2RoleRepository extends CrudRepository<SysFunction2Role, String>,
        JpaSpecificationExecutor<SysFunction2Role> {

	/**
	 * Links for any of the given roles; a function shared by two roles comes back once per role.
	 */
	@Query("select u from SysFunction2Role u where u.roleId in ?1")
	List<SysFunction2Role> findFunctionRolesByRoleIds(List<String> roleIds);

	/**
	 * Narrows the role set to one menu.
	 */
	@Query("select u from SysFunction2Role u where u.roleId in ?1 and u.menuId = ?2")
	List<SysFunction2Role> findFunctionRolesByRoleIdsAndMenuId(List<String> roleIds, String menuId);

	/**
	 * All links of one menu, whatever the role.
	 */
	@Query("select u from SysFunction2Role u where u.menuId = ?1")
	List<SysFunction2Role> findFunctionRolesByMenuId(String menuId);
}
