/*
 * Service for FunctionRole records over the inherited IService CRUD, adding a lookup by id, a
 * role-list query and a save-or-update.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.FunctionRole;

import java.util.List;

/**
 * <p>
 * 角色权限关系表 服务类
 * </p>
 *
 */
public interface IFunctionRoleSysService extends IService<FunctionRole> {
    FunctionRole queryList(String id) throws Exception;

    /**
     * Reduces a whole list of roles to a single String result.
     */
    String queryByRoles(List<String> roles) throws Exception;

    void saveOrUp(FunctionRole functionRole) throws Exception;
}
