// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.client;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.sso.client.entity.RpcClientInfo;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcSysUser;
import com.garralin.sso.client.rpc.RpcUserOnlineStatDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * User calls to the sign-in server ({serverUrl}/rest/user/*), with the current request's token; null for a token it did not issue.
 */
@Component
public class UserClient {

    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    public RpcSysUser getCurrentUserInfo() {
        return call("/rest/user/current", new HashMap<>(), new TypeReference<Result<RpcSysUser>>() {});
    }

    public RpcSysUser getUserInfo(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", userId);
        return call("/rest/user/info", params, new TypeReference<Result<RpcSysUser>>() {});
    }

    public List<RpcSysUser> getUserList(String filterParam) {
        Map<String, Object> params = new HashMap<>();
        params.put("filterParam", filterParam);
        return call("/rest/user/list", params, new TypeReference<Result<List<RpcSysUser>>>() {});
    }

    public RpcUserOnlineStatDTO getUserOnlineStatInfo() {
        return call("/rest/user/onlineStat", new HashMap<>(), new TypeReference<Result<RpcUserOnlineStatDTO>>() {});
    }

    public void modifyCurrentUserInfo(RpcSysUser user) {
        Map<String, Object> params = new HashMap<>();
        params.put("user", JSON.toJSONString(user));
        call("/rest/user/modify", params, new TypeReference<Result<Object>>() {});
    }

    public void modifyCurrentUserPassword(String oldPwd, String newPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        call("/rest/user/modifyPassword", params, new TypeReference<Result<Object>>() {});
    }

    private <T> T call(String api, Map<String, Object> params, TypeReference<Result<T>> type) {
        RpcClientInfo info = rpcClientInfoProvider.getRpcClientInfo();
        params.put("access_token", info.getToken());
        Result<T> result = JSON.parseObject(HttpRequest.post(info.getServerUrl() + api).form(params).execute().body(), type);
        // a token the sign-in server did not issue (a local login) gets an empty answer
        if (result != null && "invalid access_token".equals(result.getMessage())) {
            return null;
        }
        if (result == null || !result.isSuccess()) {
            throw new IllegalStateException(result == null ? "sign-in server gave no answer" : result.getMessage());
        }
        return result.getData();
    }
}
