/*
 * Spring service that runs every public method in a transaction. It works on users, roles and the
 * user-role and menu-role link tables through Spring Data repositories. Deleting a user or role
 * first removes its links. Role names must be unique after trimming. Changing links replaces the
 * whole set with the comma-separated ids given.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.system.SysMenu2RoleRepository;
import com.garralin.ns.sys.dao.system.SysRoleRepository;
import com.garralin.ns.sys.dao.system.SysUser2RoleRepository;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.system.SysMenu2Role;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.domain.system.SysUser2Role;

import cn.hutool.core.util.IdUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Users, roles and their links in the system tables (the user twin of ApplicationServiceImpl).
 */
@Service
@Transactional
public class AuthorityServiceImpl {

	@Autowired
	SysUserRepository sysUserDao;

	@Autowired
	SysRoleRepository sysRoleDao;

	@Autowired
	SysUser2RoleRepository sysUser2RoleDao;

	@Autowired
	SysMenu2RoleRepository sysMenu2RoleDao;

	/**
	 * start goes to PageRequest.of as a zero-based page number, not a row offset. For example,
	 * start 2 with limit 20 returns rows 40 to 59. Spring rejects a negative start or a limit
	 * below 1.
	 */
	public Page<SysUser> querySysUsersByFilter(String filterParam, String sortParam, int start, int limit) {
		return sysUserDao.findAll(new QuerySpecification<>(filterParam),
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
	}

	public void AddUser(SysUser user) {
		// A blank id gets a snowflake string id; a given id is kept, so save may update an
		// existing row. Role links are not written here.
		if (StringUtils.isBlank(user.getId())) {
			user.setId(IdUtil.getSnowflakeNextIdStr());
		}
		sysUserDao.save(user);
	}

	public void deleteUser(String ids) {
		// Splits on commas and, for each id, removes the link rows before the user row. All ids in
		// one call share a single transaction.
		for (String id : ids.split(",")) {
			sysUser2RoleDao.deleteByUserId(id);
			sysUserDao.deleteById(id);
		}
	}

	/**
	 * 1 when the old password matched and the new one is set, else 0.
	 */
	public int ModifyUserPasswd(String id, String passwd, String oldPwd) {
		// The update matches on both id and old password, so a wrong old password changes no row.
		return sysUserDao.updatePassword(id, passwd, oldPwd);
	}

	public void ModifyUserXzqdm(String id, String xzqdm) {
		sysUserDao.updateXzqdm(id, xzqdm);
	}

	public Page<SysRole> queryRolesByFilter(String filterParam, String sortParam, int start, int limit) {
		return sysRoleDao.findAll(new QuerySpecification<>(filterParam),
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
	}

	public SysRole AddRole(SysRole role) throws Exception {
		// The trimmed name is counted against stored names, but the role is saved with its name as
		// given. A null rolename fails here with a NullPointerException.
		if (sysRoleDao.queryNameCount(role.getRolename().trim()) > 0) {
			throw new Exception("该角色已存在！");
		}
		return sysRoleDao.save(role);
	}

	public SysRole updateRole(SysRole role) throws Exception {
		// The count includes this role itself when its name is unchanged, so one match is
		// subtracted in that case. Renaming "admin" to "admin" counts 1 and drops to 0, so the
		// save goes ahead. Renaming it to an existing "user" counts 1 and throws. A role id not
		// yet stored gets no subtraction.
		int results_num = sysRoleDao.queryNameCount(role.getRolename().trim());
		SysRole oldRole = sysRoleDao.findById(role.getId()).orElse(null);
		if (oldRole != null && oldRole.getRolename().trim().equals(role.getRolename().trim())) {
			results_num--;
		}
		if (results_num > 0) {
			throw new Exception("该角色已存在！");
		}
		return sysRoleDao.save(role);
	}

	/**
	 * rollbackFor Exception is needed because the check below throws a checked Exception, which
	 * would not roll back by default. With ids "r1,r2" where r2 still has users, the deletions
	 * already made for r1 are undone too.
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<SysRole> deleteRole(String ids) throws Exception {
		List<SysRole> list = new ArrayList<>();
		for (String id : ids.split(",")) {
			List<SysUser2Role> roleUsers = sysUser2RoleDao.findUserRolesByRoleId(id);
			if (roleUsers != null && roleUsers.size() > 0) {
				throw new Exception("该角色关联用户，不能删除");
			}
			// Menu links go before the role row; user links were checked to be empty just above.
			sysMenu2RoleDao.deleteByRoleId(id);
			sysRoleDao.deleteById(id);
		}
		return list;
	}

	public void modifyUserRole(String userId, String roleIds) {
		// Deletes every existing link first, so a null or empty roleIds leaves the user with no
		// roles. For "r1,r2", two new rows are saved, and each gets a generated id. A repeated id
		// yields repeated rows.
		sysUser2RoleDao.deleteByUserId(userId);
		List<SysUser2Role> userRoles = new ArrayList<>();
		for (String roleId : StringUtils.isEmpty(roleIds) ? new String[0] : roleIds.split(",")) {
			SysUser2Role userRole = new SysUser2Role();
			userRole.setUserId(userId);
			userRole.setRoleId(roleId);
			userRoles.add(userRole);
		}
		sysUser2RoleDao.saveAll(userRoles);
	}

	public void modifyRoleMenus(String roleId, String menuIds) {
		// Same replace-all pattern as modifyUserRole: an empty menuIds clears the role's menus,
		// and "m1,m2" saves two rows.
		sysMenu2RoleDao.deleteByRoleId(roleId);
		List<SysMenu2Role> menuRoles = new ArrayList<>();
		for (String menuId : StringUtils.isEmpty(menuIds) ? new String[0] : menuIds.split(",")) {
			SysMenu2Role menu2Role = new SysMenu2Role();
			menu2Role.setRoleId(roleId);
			menu2Role.setMenuId(menuId);
			menuRoles.add(menu2Role);
		}
		sysMenu2RoleDao.saveAll(menuRoles);
	}

	/**
	 * Returns the link rows for all the given user ids in one repository query.
	 */
	public List<SysUser2Role> getUserRoles(List<String> userIds) {
		return sysUser2RoleDao.queryByUserIds(userIds);
	}
}
