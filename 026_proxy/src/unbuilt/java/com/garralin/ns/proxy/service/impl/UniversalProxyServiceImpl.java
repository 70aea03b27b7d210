/*
 * Issues and serves temporary proxy addresses. getProxy stores the submitted JSON fields as a
 * Redis hash under proxyTemData: plus a proxyTemToken: marker, both expiring after the configured
 * temporary-token minutes. It returns a URL carrying the token as gk. proxy looks the hash up by
 * that token and forwards the call through ProxyHttpClient.fetchs. The token's first two
 * characters are a TempProxyType name that selects the mode: normal forwards to the stored url,
 * and hidden also passes the other stored fields as parameters.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.TempProxyType;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.service.UniversalProxyService;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.stereotype.Service;

@Service
public class UniversalProxyServiceImpl implements UniversalProxyService {

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private ApplicationYmlConfig applicationYmlConfig;

    @Override
    public void proxy(String token, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The mode is read from the first two characters, so shorter tokens are refused before any
        // lookup.
        if (StrUtil.isBlank(token) || token.length() < 2) {
            throw new Exception("【gk】为null或不存在！");
        }
        ProxyHttpClient httpClient = new ProxyHttpClient();
        HashMap<String, Object> map = new HashMap<>();
        String url = "";
        String substring = token.substring(0, 2);
        Boolean hasKey = redisTemplateService.isHasKey("proxyTemData:" + token);
        if (!hasKey) {
            throw new Exception("当前地址已失效！请重新获取！");
        }
        BoundHashOperations hash = redisTemplateService.getInfoByBoundValueHash("proxyTemData:" + token);
        // A prefix matching neither type leaves both url and the map empty when fetchs is called.
        if (TempProxyType.TEMP_PROXY.name.equals(substring)) {
            url = hash.get("url").toString();
        } else if (TempProxyType.TEMP_PROXY_HIDE.name.equals(substring)) {
            // Every stored entry except url and type is passed on; type was stored by getProxy and
            // is dropped here.
            Map<String, Object> entries = hash.entries();
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                if ("url".equals(entry.getKey())) {
                    url = (String) entry.getValue();
                } else if (!"type".equals(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        httpClient.fetchs(url, map, request, response);
    }


    @Override
    public String getProxy(String params) throws Exception {
        JSONObject jsonObject = JSONObject.parseObject(params);
        String url = jsonObject.getString("url");
        Integer type = jsonObject.getInteger("type");
        if (StrUtil.isBlank(url)) {
            throw new Exception("原始地址不存在！！！");
        }
        if (type == null) {
            type = TempProxyType.TEMP_PROXY.value;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            paramMap.put(entry.getKey(), entry.getValue());
        }
        // The type name is prepended to a random UUID, giving the prefix that proxy reads back.
        String token = TempProxyType.getName(type) + UUID.randomUUID().toString();
        // Built before anything is stored, so an unknown type throws and leaves no Redis entries.
        String proxyUrl = initProxyUrl(url, type, token);
        redisTemplateService.setInfoByBoundValueOps("proxyTemToken:" + token, token, applicationYmlConfig.getTemporaryToken(), TimeUnit.MINUTES);
        redisTemplateService.setInfoByBoundValueHash("proxyTemData:" + token, paramMap, applicationYmlConfig.getTemporaryToken(), TimeUnit.MINUTES);
        return proxyUrl;
    }

    private String initProxyUrl(String url, Integer type, String token) throws Exception {
        if (type.equals(TempProxyType.TEMP_PROXY.value)) {
            int index = url.indexOf("/", url.indexOf("/") + 2);
            String relative = index < 0 ? "/" : url.substring(index);
            int indexOf = url.indexOf("?");
            if (indexOf < 0) {
                url = relative + "?gk=" + token;
            } else {
                url = relative + "&gk=" + token;
            }
        } else if (type.equals(TempProxyType.TEMP_PROXY_HIDE.value)) {
            // Only the fixed path and the token appear, so the target address is not part of the
            // returned URL.
            url = "/temporaryProxy?gk=" + token;
        } else {
            throw new Exception("代理类型错误（10.正常代理  11.隐式代理）");
        }
        return applicationYmlConfig.getProxyUrl() + url;
    }
}
