/*
 * Fetches weather data for a city code from an HTTP API whose URL and key come from a Redis-cached
 * GovtApi config map, and returns the parsed JSON response.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.govt.service.GztService;
import com.garralin.ns.sys.enums.EnumSysConfigKey;
import com.garralin.ns.sys.service.IRedisService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class GztServiceImpl implements GztService {

    @Resource
    private IRedisService iRedisService;

    @Override
    public Object queryWeather(String cityCode) {
        // The config map is read twice, for the URL here and the key below.
        HttpRequest get = HttpUtil.createGet(iRedisService.getRedisMapCacheByKey(EnumSysConfigKey.GovtApi.key).get("weather").toString());
        get.form("city",cityCode);
        get.form("key", iRedisService.getRedisMapCacheByKey(EnumSysConfigKey.GovtApi.key).get("weatherKey"));
        String body = get.execute().body();
        // Fastjson's parse yields a JSONObject or JSONArray depending on the body's shape, hence
        // the Object return type.
        Object o = JSONObject.parse(body);
        return o;
    }
}
