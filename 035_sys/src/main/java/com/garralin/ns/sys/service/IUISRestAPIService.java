/*
 * Declares the calls this module makes to a remote user, organization, role and permission
 * service. Each takes the caller's token and returns the parsed JSON reply, except
 * queryCodeByToken, which returns only a code string. The implementation below builds each
 * request, and none of these methods keep state, so they can be called in any order.
 */
package com.garralin.ns.sys.service;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Repository;

@Repository
public interface IUISRestAPIService {

    /**
     * Looks up user info with only the token in the request body; the reply is returned as parsed,
     * without checking any status field.
     */
    public JSONObject getUserInfo(String token) throws Exception;

    /**
     * 查询用户信息
     * @param token
     * @param userId
     * @return
     * @throws Exception
     */
    public JSONObject getUserById(String token, String userId) throws Exception;

    /**
     * 查询机构下的用户
     * @param token
     * @param orgId
     * @return
     * @throws Exception
     */
    public JSONObject queryRelUsers(String token, String orgId) throws Exception;

    /**
     * Same lookup as the two-argument overload, with userSys added as a second query parameter.
     */
    public JSONObject getUserById(String token, String userId, Integer userSys) throws Exception;

    public JSONObject getSimpleUserInfo(String token, String username) throws Exception;

    public JSONObject getUserList(String token, String  filterParam) throws Exception;

    public JSONObject getUserList(String token) throws Exception;

    public JSONObject queryUserList(String token, String  filterParam) throws Exception;

    public JSONObject getOrgTree(String pid, String recursive, String token) throws Exception;

    public JSONObject getOrgInfo(String id, String recursive, String username, String token) throws Exception;

    public JSONObject modifyUserPwd(String username, String id , String password, String token) throws Exception;

    /**
     * 查询角色
     * @param token
     * @param filterParam
     * @return
     * @throws Exception
     */
    public JSONObject getRoleTree(String token, String filterParam) throws Exception;

    public JSONObject getPermission(String token, String roleIds) throws Exception;

    public JSONObject queryOrgListTree(String token, String filterParam) throws  Exception;

    public JSONObject queryOrgInfo(String token, String id, String filterParam) throws Exception;

    public JSONObject queryUserCount(String token, String filterParam) throws Exception;

    /**
     *  通过token获取授权码
     * @param token
     * @return
     */
    public String queryCodeByToken(String token) throws Exception;
}
