/*
 * Contract for managing SysApplication records and SysRole records. It also links an application
 * to roles and a role to menus, using the same method shapes as AuthorityServiceImpl with
 * SysApplication in place of SysUser.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.system.SysApplication;
import com.garralin.ns.sys.domain.system.SysRole;

import java.util.List;

import org.springframework.data.domain.Page;

public interface IApplicationService {

    /**
     * Despite its name, it pages SysApplication records; filterParam and sortParam are query
     * strings.
     */
    Page<SysApplication> querySysUsersByFilter(String filterParam, String sortParam, int start, int limit);

    void AddUser(SysApplication user);

    void deleteUser(String ids);

    Page<SysRole> queryRolesByFilter(String filterParam, String sortParam, int start, int limit);

    SysRole AddRole(SysRole role) throws Exception;

    List<SysRole> deleteRole(String ids) throws Exception;

    void modifyUserRole(String applicationId, String roleIds);

    void modifyRoleMenus(String roleId, String menuIds);
}
