/*
 * Fetches JSON from the SSO server with GET requests by appending the caller's path to the
 * configured base URL; both public calls use one helper and one timeout.
 */
package com.garralin.ns.sys.client;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * REST calls of the SSO server at sso.server.url; each returns the server's JSON answer.
 */
@Component
public class SSORestApiClient {

    /**
     * Empty by default, in which case the path alone forms the request URL.
     */
    @Value("${sso.server.url:}")
    private String serverUrl;

    /**
     * Hutool timeout in milliseconds, 10000 unless configured.
     */
    @Value("${sso.timeout:10000}")
    private int timeout;

    public JSONObject getOrganizationTree(String path) {
        return get(path);
    }

    public JSONObject getUserList(String path) {
        return get(path);
    }

    private JSONObject get(String path) {
        // The path is concatenated as given, so it must supply any separator the base URL lacks.
        return JSON.parseObject(HttpRequest.get(serverUrl + path).timeout(timeout).execute().body());
    }
}
