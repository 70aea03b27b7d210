/*
 * Links users to roles: lists a role's links, deletes all links of a user, and reads the links of
 * several users.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysUser2Role;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysUser2RoleRepository extends CrudRepository<SysUser2Role, String>,
        JpaSpecificationExecutor<SysUser2Role> {

	/**
	 * All user links of one role.
	 */
	@Query("select u from SysUser2Role u where u.roleId = ?1")
	List<SysUser2Role> findUserRolesByRoleId(String roleId);

	/**
	 * Bulk delete of every role link of the user.
	 */
	@Modifying
	@Query("delete from SysUser2Role t where t.userId = ?1")
	void deleteByUserId(String userId);

	/**
	 * Links for any of the given users; a role shared by two users comes back once per user.
	 */
	@Query("select u from SysUser2Role u where u.userId in ?1")
	List<SysUser2Role> queryByUserIds(List<String> userIds);
}
