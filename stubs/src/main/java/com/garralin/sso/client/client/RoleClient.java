// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.client;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.sso.client.entity.RpcClientInfo;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcSysUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Role calls to the sign-in server ({serverUrl}/rest/role/users), with the current request's token.
 */
@Component
public class RoleClient {

    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    public List<RpcSysUser> queryRoleUsers(String roleId) {
        RpcClientInfo info = rpcClientInfoProvider.getRpcClientInfo();
        Result<List<RpcSysUser>> result = JSON.parseObject(HttpRequest.post(info.getServerUrl() + "/rest/role/users")
                .form("roleId", roleId).form("access_token", info.getToken()).execute().body(),
                new TypeReference<Result<List<RpcSysUser>>>() {});
        if (result == null || !result.isSuccess()) {
            throw new IllegalStateException(result == null ? "sign-in server gave no answer" : result.getMessage());
        }
        return result.getData();
    }
}
