/*
 * Resolves a token to a SysUser from a source chosen by authType. UIS or SSO call the UIS REST
 * service, AWS calls the AWS user service, and any other value, null included, uses Redis: there
 * the token key holds a user id, which is then loaded from the local repository. UIS replies go
 * through parseUserJson, which checks the status and reads the payload in the layout set by the
 * configured UIS version. It then builds roles from a roles array, or else from the deepest
 * organizations found by getLeafOrg. A null token, a missing Redis key or a non-OK UIS status end
 * in TokenInvalidException.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.dao.system.SysRoleRepository;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.enums.ExTypeEnum;
import com.garralin.ns.sys.service.IAwsService;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.ns.sys.service.IUISRestAPIService;
import com.garralin.ns.sys.service.IUserTokenService;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserTokenServiceImpl extends BaseService implements IUserTokenService {
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    @Autowired
    SysUserRepository sysUserDao;

    @Autowired
    SysRoleRepository sysRoleDao;

    @Autowired
    IUISConfigService uisConfigService;

    /**
     * The qualifier binds this field to the bean named uisRestAPIServiceImpl, so every UIS call in
     * this class goes through that implementation.
     */
    @Autowired
    @Qualifier("uisRestAPIServiceImpl")
    IUISRestAPIService uisRestAPIService;

    @Autowired
    IAwsService awsService;
    /**
     * Supplies the AWS endpoint and the path for looking up roles and user info by uuid, used by
     * both public lookups.
     */
    @Autowired
    AppSettingConfig appSettingConfig;

    /**
     * 根据用户提供的认证类型，从不同来源的认证库读取提供的token对应的用户信息。
     *
     * 认证库包括如下：
     *
     * 1.使用UIS认证库， authType="UIS"
     * 2.使用本地认证库， 不需要输入此参数
     * 3.使用sso认证， authType="sso"
     *
     * @param token 令牌
     * @param authType 认证类型
     */
    public SysUser querySysUserByToken(String token, String authType) throws Exception{
        SysUser sysUser = null;

        // Only null is rejected here; an empty token still goes on to the chosen source.
        if(token == null){
            throw new TokenInvalidException();
        }

        // 认证类型为UIS或SSO时使用uis认证，AWS使用AWS服务，其他的都是使用本地redis认证的token
        if(ExTypeEnum.UIS.name.equalsIgnoreCase(authType)
                || (ExTypeEnum.SSO.name.equalsIgnoreCase(authType))){

            sysUser = queryUISSysUserByToken(token);
        }else if(ExTypeEnum.AWS.name.equalsIgnoreCase(authType)){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid",token);
            // For AWS the token is sent as the uuid field of the request body.
            sysUser = awsService.getAwsUser(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getRolesAndUserInfoByUuid(),jsonObject);
        } else {
            // Reached for null or any unmatched authType, so authType=null and authType="local"
            // both use the Redis token store.
            sysUser = queryNativeSysUserByToken(token);
        }

        return sysUser;
    }


    /**
     * 根据用户提供的认证类型，从不同来源的认证库读取提供的身份信息，获取用户信息。
     *
     * 认证库包括如下：
     *
     * 1.使用UIS认证库， authType="UIS"
     * 2.使用本地认证库， 不需要输入此参数
     *
     * @param token 令牌
     * @param authType 认证类型
     * @param userId 用户ID
     */
    public SysUser querySysUserById(String token, String authType, String userId) throws Exception{
        SysUser sysUser = null;

        if(token == null){
            throw new TokenInvalidException();
        }

        // 认证类型为UIS或SSO时使用uis认证，AWS使用AWS服务，其他的都是从本地库查询
        if(ExTypeEnum.UIS.name.equalsIgnoreCase(authType)
                || (ExTypeEnum.SSO.name.equalsIgnoreCase(authType))){

            // Unlike the token lookup, this asks UIS for a given user id while still passing the
            // token to the call.
            sysUser = queryUISSysUserByUserId(token, userId);
        }else if(ExTypeEnum.AWS.name.equalsIgnoreCase(authType)){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid",token);
            jsonObject.put("userId", userId);
            sysUser = awsService.getAwsUser(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getRolesAndUserInfoByUuid(),jsonObject);
        } else {
            // Past the null check the token plays no part here, and an unknown id yields null
            // rather than an exception.
            sysUser = sysUserDao.findById(userId).orElse(null);
        }

        return sysUser;
    }


    /**
     * 根据Token查询对应的用户
     *
     * 使用本地内置数据库认证
     *
     * @param token 令牌
     */
    private SysUser queryNativeSysUserByToken(String token) throws TokenInvalidException{
        // The token itself is the Redis key, and a missing key is treated as an unknown or expired
        // token.
        boolean isNotExpire = redisTemplate.hasKey(token);
        if(isNotExpire){
            String userId = redisTemplate.opsForValue().get(token);
            // Quote characters are stripped from the stored value, so a value stored as "42" with
            // its quotes becomes 42 before it is used as the repository id.
            userId = userId.replace("\"", "");
            // A token whose user no longer exists yields null instead of an exception.
            SysUser sysUser = sysUserDao.findById(userId).orElse(null);

            return sysUser;
        }else{
            throw new TokenInvalidException();
        }
    }


    /**
     * 根据Token，查询对应的UIS用户
     *
     * @param token 令牌
     */
    private SysUser queryUISSysUserByToken(String token) throws Exception{
        JSONObject userJSON = uisRestAPIService.getUserInfo(token);
        SysUser user = parseUserJson(userJSON);
        return user;
    }


    /**
     * 根据token和用户ID，查询对应的UIS用户
     *
     * @param token 令牌
     * @param userId 用户ID
     */
    private SysUser queryUISSysUserByUserId(String token, String userId) throws Exception{
        JSONObject userJSON = uisRestAPIService.getUserById(token, userId);
        SysUser user = parseUserJson(userJSON);
        return user;
    }

    /**
     * 解析用户数据的JSON字符串，并转换为user对象
     *
     * @param userJSON 用户数据的JSON字符串
     */
    private SysUser parseUserJson(JSONObject userJSON) throws TokenInvalidException{
        SysUser sysUser = new SysUser();
        // A non-OK status, e.g. for an expired or invalid token, is a token error.
        if(!"OK".equalsIgnoreCase(userJSON.getString("status"))){
            System.out.println(userJSON);
            throw new TokenInvalidException();
        }

        JSONObject userObj = null;

        // The configured version picks the payload shape. For "2.0" data is one object and the
        // login name is in name; for any other value data is an array, the first element is used
        // and the name is in username.
        String version = uisConfigService.getVersion();
        String username = "";
        if(version.equals("2.0")){
            userObj = userJSON.getJSONObject("data");
            username = userObj.getString("name");
        }else{
            userObj = userJSON.getJSONArray("data").getJSONObject(0);
            username = userObj.getString("username");
        }

        String rname = userObj.getString("rname");
        String userId = userObj.getString("id");
        // regioncode is kept only when the object has no regions field.
        String userXZQH = userObj.getString("regioncode");

        // 有 regions 字段时，用其中所有行政区划的代码以逗号拼接
        if(userObj.containsKey("regions")){
            JSONArray dataArray = userObj.getJSONArray("regions");
            // For example, regions [{code:A},{code:B}] gives "A,B", while an empty regions array
            // gives an empty string rather than the regioncode value.
            userXZQH = dataArray.stream().map(item ->
                    ((JSONObject)item).getString("code")).collect(Collectors.joining(","));
        }

        String tel = userObj.getString("telphone");
        String email = userObj.getString("email");
        // orgIds is stored unchanged as the department id.
        String orgCodes = userObj.getString("orgIds");

        sysUser.setId(userId);
        sysUser.setUsername(username);
        sysUser.setAlisname(rname);
        sysUser.setXzqdm(userXZQH);
        sysUser.setDeptId(orgCodes);
        sysUser.setTel(tel);
        sysUser.setEmail(email);

        Set<SimpleRole> roles = new HashSet<>();
        JSONArray roleArray = new JSONArray();
        // Without a roles array, the organizations stand in as roles, taking those at the deepest
        // level, starting from 4.
        if(userObj.containsKey("roles")){
            roleArray = userObj.getJSONArray("roles");
        }else{
            // 从组织机构中解析所有的组织
            roleArray = getLeafOrg(userObj.getJSONArray("organizations"), 4);
        }

        for(int i = 0; i < roleArray.size(); i++){
            JSONObject roleJsonObj = roleArray.getJSONObject(i);
            String id = roleJsonObj.getString("id");
            String name = roleJsonObj.getString("name");

            // Some entries carry the display name as rolename, so a blank name falls back to that
            // field.
            if(StringUtils.isBlank(name)) name = roleJsonObj.getString("rolename");

            SimpleRole simpleRole = new SimpleRole();
            simpleRole.setId(id);
            simpleRole.setRolename(name);
            // Every parsed role gets level 1 and state 1, whatever its source.
            simpleRole.setLevel(1);
            simpleRole.setState(1);

            // Since roles is a HashSet, whether two entries with the same id merge depends on
            // SimpleRole's equals and hashCode.
            roles.add(simpleRole);
        }

        sysUser.setRoles(roles);
        return sysUser;
    }

    /***
     * 获取最小层级的组织机构
     */
    private JSONArray getLeafOrg(JSONArray data, int mLevel){
        JSONArray result = new JSONArray();
        // The search starts at mLevel and keeps the entries whose level equals it. If none match,
        // it retries one level lower, and below 1 it returns an empty array. For example,
        // organizations at levels 1, 2 and 3 searched from 4 find nothing at level 4 and return
        // the level-3 entries.
        if(mLevel < 1) return result;

        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            // Only exact matches count, so a level-5 organization is never picked when the search
            // starts at 4.
            if (item.getInteger("level") == mLevel) {
                result.add(data.getJSONObject(i));
            }
        }
        if (result.size() == 0) {
            return getLeafOrg(data, mLevel - 1);
        }
        return result;
    }
}
