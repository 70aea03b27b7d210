/*
 * Spring service that forwards a request to a URL through the injected ProxyHttpClient, after
 * returning the caller's token to the client as a gk cookie.
 */
package com.garralin.ns.proxy.service.impl;

import com.garralin.ns.proxy.service.AccessForwardService;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccessForwardServiceImpl implements AccessForwardService {
    @Autowired
    private ProxyHttpClient proxyHttpClient;

    @Override
    public Map<String, Object> proxyHttpClient(String url, String token, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //须在cookie中添加gk
        Cookie cookie = new Cookie("gk", token);
        // The cookie is added before fetch runs, so it is on the response before the proxied call
        // can write to or commit it. With no max age or path set, it is a session cookie.
        response.addCookie(cookie);
        // The result map and any exception come straight from ProxyHttpClient.fetch.
        return proxyHttpClient.fetch(url, token, request, response);
    }
}
