/*
 * Builds a GET URL that carries a JSON search body in postStr together with a request type, sends
 * it with hutool, and returns the response body as text. The typed overload serializes the query
 * object with fastjson and fixes the type to query.
 */
package com.garralin.ns.geo.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.onemap.outside.dto.TDTPOIQueryParam;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Service;

/**
 * 天地图 POI 查询：参数以 JSON 放入 postStr，type=query，向调用方给出的服务地址（含 tk）转发。
 */
@Service
public class TDTPoiService {

    public String queryPoiResult(TDTPOIQueryParam queryParam, String url, String userAgent) throws Exception {
        return queryPoiResult("query", JSON.toJSONString(queryParam), url, userAgent);
    }

    /**
     * postStr（JSON 文本）与 type（如 query、geocode）原样转发。
     */
    public String queryPoiResult(String type, String postStr, String url, String userAgent) throws Exception {
        // Both values are URL-encoded as UTF-8, and the separator is & when the given URL already
        // has a query string, for example one that already carries its key.
        String requestUrl = url + (url.contains("?") ? "&" : "?") + "postStr=" + URLEncoder.encode(postStr, StandardCharsets.UTF_8.name())
                + "&type=" + URLEncoder.encode(type, StandardCharsets.UTF_8.name());
        HttpRequest request = HttpRequest.get(requestUrl);
        // The caller's User-Agent is forwarded only when one is given.
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try (HttpResponse response = request.execute()) {
            // A non-2xx status throws an exception that carries the status code;
            // try-with-resources closes the response in either case.
            if (!response.isOk()) {
                throw new Exception("POI查询失败：HTTP " + response.getStatus());
            }
            return response.body();
        }
    }
}
