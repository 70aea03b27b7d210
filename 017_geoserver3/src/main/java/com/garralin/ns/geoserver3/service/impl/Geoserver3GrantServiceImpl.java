/*
 * Sends a grant request for an app id and a service id to the engine's serviceGrant management
 * path. Both ids are URL-encoded into the query string of a bodiless POST, and the access key goes
 * in the access-token header. An empty body yields null. Otherwise the whole reply is mapped onto
 * BaseResponseData without any StatusCode check, so the caller decides whether the grant
 * succeeded.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.geoserver3.dto.BaseResponseData;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3GrantService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Geoserver3GrantServiceImpl implements IGeoserver3GrantService {
    private String RequestMapping = "/rest/manage/serviceGrant";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Override
    public BaseResponseData grantedById(String appId, String serviceId) {
        // No config check runs before the URL and key are read here.
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String saveUrl = url + RequestMapping + "/grantedById?appId=" + encodeParam(appId)+"&serviceId="+encodeParam(serviceId);
        String responseStr = HttpRequest.post(saveUrl)
                .header("access-token", accessKey)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        return JSON.parseObject(responseStr, BaseResponseData.class);
    }

    /**
     * UTF-8 form encoding with '+' rewritten as %20, so a space in an id is sent as %20.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
