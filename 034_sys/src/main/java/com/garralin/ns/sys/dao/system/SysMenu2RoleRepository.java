/*
 * Links menus to roles: deletes all of a role's links and reads the links of one role or of
 * several.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysMenu2Role;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysMenu2RoleRepository extends CrudRepository<SysMenu2Role, String>,
        JpaSpecificationExecutor<SysMenu2Role> {

	/**
	 * Bulk delete of every menu link of the role.
	 */
	@Modifying
	@Query("delete from SysMenu2Role t where t.roleId = ?1")
	void deleteByRoleId(String roleId);

	/**
	 * All menu links of one role.
	 */
	@Query("select u from SysMenu2Role u where u.roleId = ?1")
	List<SysMenu2Role> queryByRoleId(String roleId);

	/**
	 * Links for any of the given roles; a menu shared by two roles comes back once per role.
	 */
	@Query("select u from SysMenu2Role u where u.roleId in ?1")
	List<SysMenu2Role> queryByRoleIds(List<String> roleIds);
}
