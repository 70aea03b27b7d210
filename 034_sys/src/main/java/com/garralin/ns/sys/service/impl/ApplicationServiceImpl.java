/*
 * Maintains application records, roles, application-to-role links and role-to-menu links through
 * Spring Data repositories. Class-level @Transactional runs each public method as one transaction.
 * That is why the delete-then-insert steps in the modify methods commit or roll back together. Id
 * lists arrive as comma-separated strings and are split and handled one id at a time.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.system.SysApplication2RoleRepository;
import com.garralin.ns.sys.dao.system.SysApplicationRepository;
import com.garralin.ns.sys.dao.system.SysMenu2RoleRepository;
import com.garralin.ns.sys.dao.system.SysRoleRepository;
import com.garralin.ns.sys.domain.system.SysApplication;
import com.garralin.ns.sys.domain.system.SysApplication2Role;
import com.garralin.ns.sys.domain.system.SysMenu2Role;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.service.IApplicationService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApplicationServiceImpl implements IApplicationService {
	
	@Autowired
	SysApplicationRepository sysApplicationDao;
	
	@Autowired
	SysRoleRepository sysRoleDao;
	
	@Autowired
	SysApplication2RoleRepository sysApplication2RoleDao;
	
	@Autowired
	SysMenu2RoleRepository sysMenu2RoleDao;

	@Override
	public Page<SysApplication> querySysUsersByFilter(String filterParam, String sortParam, int start, int limit) {
		// PageRequest.of treats start as a zero-based page number, not a row offset.
		// QuerySpecification parses filterParam, and QueryParamUtil parses sortParam.
		Page<SysApplication> results = sysApplicationDao.findAll(new QuerySpecification<>(filterParam), 
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
		return results;
	}
	
	@Override
	public void AddUser(SysApplication user) {
		// A null id means insert. A present id passes only username, appId, appSecret, ca_sn and
		// callbackUrl to updateUserParam for that id.
		if(user.getId() == null) {
			sysApplicationDao.save(user);
		}else {
			String id = user.getId();
			String username = user.getUsername();
			String appid = user.getAppId();
			String appsecret = user.getAppSecret();
			String caSn = user.getCa_sn();
			String callbackUrl = user.getCallbackUrl();
			sysApplicationDao.updateUserParam(username, appid, appsecret, caSn, callbackUrl, id);
		}
		
	}

	@Override
	public void deleteUser(String ids) {
		String[] idList = ids.split(",");
		for(String id : idList) {
			sysApplicationDao.deleteById(id);
		}
	}

	@Override
	public Page<SysRole> queryRolesByFilter(String filterParam, String sortParam, int start, int limit) {
		Page<SysRole> results = sysRoleDao.findAll(new QuerySpecification<>(filterParam), 
				PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
		return results;	
	}

	@Override
	public SysRole AddRole(SysRole role) throws Exception {
		// When an existing role keeps its name, the count includes the role itself, so one is
		// subtracted for it. Example: editing Admin without renaming counts 1, which drops to 0,
		// and the role is saved. Renaming to an existing Ops counts 1, the old name differs, and
		// the exception is thrown.
		int results_num = sysRoleDao.queryNameCount(role.getRolename().trim());
		if(!StringUtils.isBlank(role.getId())) {
			SysRole oldRole = sysRoleDao.findById(role.getId()).orElse(null);
			if(oldRole != null && oldRole.getRolename().trim().equals(role.getRolename().trim())) {
				results_num--;
			}
		}
		if(results_num > 0) throw new Exception("该角色已存在！");
		return sysRoleDao.save(role);
		
	}

	/**
	 * rollbackFor is required because Spring by default rolls back only on unchecked exceptions,
	 * and the in-use check below throws a checked Exception.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<SysRole> deleteRole(String ids) throws Exception {
		String[] idList = ids.split(",");
		List<SysRole> list = new ArrayList<>(); 
		// When this Exception is thrown, the roles deleted earlier in the list are restored.
		for(String id : idList) {
			// A role still linked to any application stops the whole batch. Otherwise its menu
			// links are removed before the role itself.
			List<SysApplication2Role> roleUsers = sysApplication2RoleDao.findApplicationRolesByRoleId(id);
			if(roleUsers != null && roleUsers.size() > 0) {
				throw new Exception("该角色关联用户，不能删除");
			}
			sysMenu2RoleDao.deleteByRoleId(id);
			sysRoleDao.deleteById(id);
		}
		return list;
	}

	@Override
    public void modifyUserRole(String applicationId, String roleIds) {
        String[] roleArr = StringUtils.isEmpty(roleIds) ? new String[0] : roleIds.split(",");
        // Existing links are always removed first, so an empty roleIds clears every role of the
        // application and any given list fully replaces the old set.
        sysApplication2RoleDao.deleteByApplicationId(applicationId);
        List<SysApplication2Role> application2Roles = new ArrayList<>();
        for (String roleId : roleArr) {
            SysApplication2Role application2Role =  new SysApplication2Role();
            application2Role.setRoleId(roleId);
            application2Role.setApplicationId(applicationId);
            application2Roles.add(application2Role);
        }
        if(application2Roles.size() > 0) {
            sysApplication2RoleDao.saveAll(application2Roles);
        }
    }

	@Override
    public void modifyRoleMenus(String roleId, String menuIds) {
        // Follows the same replace-all pattern as modifyUserRole, so an empty menuIds leaves the
        // role with no menus.
        String[] menuArr = StringUtils.isEmpty(menuIds) ? new String[0] : menuIds.split(",");
        sysMenu2RoleDao.deleteByRoleId(roleId);
        List<SysMenu2Role> menuRoles =  new ArrayList<>();
        for (String menuId : menuArr) {
        	SysMenu2Role menu2Role = new SysMenu2Role();
            menu2Role.setRoleId(roleId);
            menu2Role.setMenuId(menuId);
            menuRoles.add(menu2Role);
        }
        if(menuRoles.size() > 0) {
            sysMenu2RoleDao.saveAll(menuRoles);
        }
    }
}
