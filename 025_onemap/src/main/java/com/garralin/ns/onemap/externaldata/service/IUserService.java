/*
 * Declares the directory operations for single sign-on users, accounts, organizations and roles;
 * UserServiceImpl implements each one as an HTTP call that returns the reply's data or throws.
 */
package com.garralin.ns.onemap.externaldata.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.sso.client.rpc.SsoUser;

public interface IUserService {

    public SsoUser getUserInfo(String token);

    public JSONObject getUserInfoById(String userId);

    public JSONArray queryUser(String filter);

    /**
     * Creates or updates an account, with params and otherParams passed as JSON strings;
     * UserServiceImpl returns true or throws rather than returning false.
     */
    public Boolean savaUser(String id, String name, String accout, String tel, String params, String otherParams);

    // 按机构ID查询其下级机构树
    public JSONArray queryTreeById(String orgId);

    // 根据条件查询组织列表
    public JSONArray queryOrganization(String filter);

    // 新增或修改机构
    public Boolean saveOrganization(String id, String name, String aname, String code, String desc, String pid, String level);

    // 新增部门关联的用户信息
    public Boolean addUserToOrganization(String orgId, String userId);

    // 查询角色列表
    public JSONArray queryRoleList(String filterParam);
}
