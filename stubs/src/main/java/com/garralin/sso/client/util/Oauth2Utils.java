// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.util;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the sign-in server (serverUrl) about a token: GET {serverUrl}/oauth2/query and /oauth2/refresh.
 */
public class Oauth2Utils {

    public static Result<RpcAccessToken> queryAccessToken(String serverUrl, String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        return call(serverUrl + "/oauth2/query", params);
    }

    public static Result<RpcAccessToken> refreshToken(String serverUrl, String appId, String refreshToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("refresh_token", refreshToken);
        return call(serverUrl + "/oauth2/refresh", params);
    }

    private static Result<RpcAccessToken> call(String url, Map<String, Object> params) {
        return JSON.parseObject(HttpUtil.get(url, params), new TypeReference<Result<RpcAccessToken>>() {});
    }
}
