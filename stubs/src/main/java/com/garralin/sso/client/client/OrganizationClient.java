// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.client;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.sso.client.entity.RpcClientInfo;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcSysOrganization;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Organisation calls to the sign-in server ({serverUrl}/rest/org/tree), with the current request's token.
 */
@Component
public class OrganizationClient {

    @Autowired
    private RpcClientInfoProvider rpcClientInfoProvider;

    public List<RpcSysOrganization> getOrgTree() {
        RpcClientInfo info = rpcClientInfoProvider.getRpcClientInfo();
        Result<List<RpcSysOrganization>> result = JSON.parseObject(HttpRequest.post(info.getServerUrl() + "/rest/org/tree")
                .form("access_token", info.getToken()).execute().body(), new TypeReference<Result<List<RpcSysOrganization>>>() {});
        if (result == null || !result.isSuccess()) {
            throw new IllegalStateException(result == null ? "sign-in server gave no answer" : result.getMessage());
        }
        return result.getData();
    }
}
