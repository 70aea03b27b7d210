/*
 * Each call names the platform endpoint, a command and JSON arguments. The platform's answer is
 * turned into a user, permission ids, roles, application maps or a raw map.
 */
package com.garralin.ns.sys.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.List;
import java.util.Map;

/**
 * Calls of the AWS BPM platform: endPoint is the platform address, cmd the command name, params its arguments.
 */
public interface IAwsService {

    SysUser getAwsUser(String endPoint, String cmd, JSONObject params) throws Exception;

    List<String> getPermissionIds(String endPoint, String cmd, JSONObject params) throws Exception;

    List<SysRole> getRolesByToken(String endPoint, String cmd, JSONObject params) throws Exception;

    /**
     * The organisation tree and company users are both declared as List<SysRole>.
     */
    List<SysRole> getOrganizationTree(String endPoint, String cmd, JSONObject params) throws Exception;

    List<SysRole> getUsersByCompanyId(String endPoint, String cmd, JSONObject params) throws Exception;

    List<SysRole> getAllRoles(String endPoint, String cmd, JSONObject params) throws Exception;

    /**
     * Raw Map and List<Map> results carry no key or value types, so callers cast the entries
     * themselves.
     */
    Map getCommonAwsMap(String endPoint, String cmd, JSONObject params) throws Exception;

    List<Map> getAllAppInfo(String endPoint, String cmd, JSONObject params) throws Exception;
}
