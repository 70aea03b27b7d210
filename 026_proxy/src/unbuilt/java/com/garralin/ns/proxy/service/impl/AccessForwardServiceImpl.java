/*
 * Forwards a request to a given URL through ProxyHttpClient and returns the result map that its
 * fetch builds.
 */
package com.garralin.ns.proxy.service.impl;

import com.garralin.ns.proxy.service.AccessForwardService;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AccessForwardServiceImpl implements AccessForwardService {

    @Override
    public Map<String, Object> proxyHttpClient(String url, String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A fresh ProxyHttpClient is built on every call, and gk is not used here.
        ProxyHttpClient httpClient=new ProxyHttpClient();
        return httpClient.fetch(url,request,response);
    }
}
