/*
 * Implements IUserService as form-encoded HTTP calls to the UIS base URL from IUISConfigService.
 * Apart from getUserInfo and the token request, each call sends a cached token in the access_token
 * header, taken from getJCKJToken. A reply is accepted only when code is 200 and status is OK, and
 * the call then returns its data or true. Any other reply raises a RuntimeException, mostly
 * carrying the remote message. The token comes from a password grant using the app key and secret
 * plus credentials from the jckj system parameters. It is held in two fields shared by the
 * synchronized methods getJCKJToken and postJCKJToken.
 */
package com.garralin.ns.onemap.externaldata.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.onemap.externaldata.service.IUserService;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.Oauth2Utils;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("cgzwptUserServiceImpl")
public class UserServiceImpl implements IUserService {

    @Resource
    private SysParamsService sysParamsService;

    @Resource
    IUISConfigService uisConfigService;

    /**
     * Holds the data object of the last successful token reply, from which accessToken and
     * expiresIn are read; it is null before the first request and after a failed one.
     */
    JSONObject jckjToken = null;
    /**
     * Records when that token was stored; expiry is measured from this local time.
     */
    Date jckjTime = null;

    /**
     * Reads the user name for the password grant from group jckj, key user.
     */
    public String getJCKJUser(){
        SysParamDTO sysParamDTO = sysParamsService.getDetail("jckj","user");
        return sysParamDTO.getValue();
    }

    public String getJCKJPassword(){
        SysParamDTO sysParamDTO = sysParamsService.getDetail("jckj","password");
        return sysParamDTO.getValue();
    }

    /**
     * Refreshes when nothing is cached or when the time elapsed since the fetch exceeds expiresIn
     * seconds. A failed refresh is rethrown wrapped.
     */
    public synchronized String getJCKJToken(){
        // expiresIn is in seconds, and multiplying by 1000L gives milliseconds as a long: for
        // example, 7200 becomes 7,200,000 ms.
        if(jckjToken ==null ||
                jckjTime == null ||
                new Date().getTime() - jckjTime.getTime() > jckjToken.getInteger("expiresIn") * 1000L){
            try {
                // postJCKJToken is also synchronized on this instance; because the lock is
                // reentrant, calling it while the lock is held is allowed.
                postJCKJToken();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        // This line is reached only with a still-valid cached token or after a successful refresh,
        // so jckjToken is not null here.
        return jckjToken.getString("accessToken");
    }

    @Override
    public SsoUser getUserInfo(String token) {
        if(uisConfigService.getUISURL() == null){
            throw new RuntimeException("请设置uisurl系统参数");
        }
        String serverUrl = uisConfigService.getUISURL();
        if(StrUtil.isBlank(token)){
            throw new RuntimeException("没有获取到token");
        }
        // Unlike the other calls, this validates the caller's token through
        // Oauth2Utils.queryAccessToken rather than using the cached token.
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(serverUrl, token);
        return result.getData().getUser();
    }

    @Override
    public JSONObject getUserInfoById(String userId) {
        String api = "/user/findOne";
        String resultStr = HttpRequest.get(uisConfigService.getUISURL() + api)
                .form("id", userId)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        // The data object is returned as is; getCgzhptToken reads params.uuid from it.
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return resultJson.getJSONObject("data");
        }
        throw new RuntimeException("获取用户失败");
    }

    @Override
    public JSONArray queryUser(String filter){
        String api = "/user/queryList";
        // addUser filters by Q_accout_S_EQ with the external accountId and treats more than one
        // result as ambiguous.
        String resultStr = HttpRequest.get(uisConfigService.getUISURL() + api)
                .form("filterParam", filter)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return resultJson.getJSONArray("data");
        }
        throw new RuntimeException("获取用户失败");
    }

    @Override
    public Boolean savaUser(String id, String name, String accout, String tel, String params, String otherParams) {
        // addUser passes a null id for an account it did not find; deletePhoto is always sent as
        // 0.
        String api = "/user/save";
        String resultStr = HttpRequest.post(uisConfigService.getUISURL() + api)
                .form("name", name)
                .form("id", id)
                .form("accout", accout)
                .form("tel", tel)
                .form("params", params)
                .form("otherParams", otherParams)
                .form("deletePhoto", 0)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return true;
        }
        throw new RuntimeException("保存用户失败，"+ resultJson.getString("message"));
    }

    @Override
    public JSONArray queryTreeById(String id) {
        String api = "/organization/queryTreeById";
        String resultStr = HttpRequest.get(uisConfigService.getUISURL() + api)
                .form("id", id)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return resultJson.getJSONArray("data");
        }
        throw new RuntimeException("按机构ID查询其下级机构树失败，"+ resultJson.getString("message"));
    }

    @Override
    public JSONArray queryRoleList(String filterParam) {
        String api = "/role/queryList";
        String resultStr = HttpRequest.get(uisConfigService.getUISURL() + api)
                .form("filterParam", filterParam)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return resultJson.getJSONArray("data");
        }
        throw new RuntimeException("查询角色列表失败，"+ resultJson.getString("message"));
    }

    @Override
    public JSONArray queryOrganization(String filter) {
        String api = "/organization/queryList";
        String resultStr = HttpRequest.get(uisConfigService.getUISURL() + api)
                .form("filterParam", filter)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return resultJson.getJSONArray("data");
        }
        throw new RuntimeException("根据条件查询组织列表失败，"+ resultJson.getString("message"));
    }

    @Override
    public Boolean saveOrganization(String id,String name,String aname,String code,String desc,String pid, String level) {
        String api = "/organization/save";
        String resultStr = HttpRequest.post(uisConfigService.getUISURL() + api)
                .form("id", id)
                .form("name", name)
                .form("aname", aname)
                .form("code", code)
                .form("desc", desc)
                .form("pid", pid)
                .form("level", level)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return true;
        }
        throw new RuntimeException("新增或修改机构失败，"+ resultJson.getString("message"));
    }

    @Override
    public Boolean addUserToOrganization(String orgId, String userId) {
        String api = "/organization/addUser";
        String resultStr = HttpRequest.post(uisConfigService.getUISURL() + api)
                .form("orgId", orgId)
                .form("userId", userId)
                .contentType("application/x-www-form-urlencoded")
                .header("access_token",getJCKJToken())
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        if(resultJson.getInteger("code") == 200 && "OK".equals(resultJson.getString("status"))){
            return true;
        }
        throw new RuntimeException("新增部门关联的用户信息失败，"+ resultJson.getString("message"));
    }

    /**
     * Sends no access_token header, because this is the call that obtains the token.
     */
    public synchronized void  postJCKJToken() {
        String api = "/oauth2/access_token";
        String resultStr = HttpRequest.post(uisConfigService.getUISURL() + api)
                .form("grantType", "password")
                .form("appId", uisConfigService.getAppkey())
                .form("appSecret", uisConfigService.getAppsecret())
                .form("username", getJCKJUser())
                .form("password", getJCKJPassword())
                .contentType("application/x-www-form-urlencoded")
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(resultStr);
        // getIntValue yields 0 for a missing code, so such a reply counts as failure.
        if(resultJson.getIntValue("code") == 200 && "OK".equals(resultJson.getString("status"))){
            jckjToken = resultJson.getJSONObject("data");
            jckjTime = new Date();
        }else {
            // Clearing both fields makes the next getJCKJToken call request a new token instead of
            // reusing a stale one.
            jckjToken = null;
            jckjTime = null;
            throw new RuntimeException("获取集成框架token失败");
        }

    }


}
