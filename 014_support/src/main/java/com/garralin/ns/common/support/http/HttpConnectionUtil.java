/*
 * Sends HTTP requests through Hutool and returns the response body as text. The form and JSON
 * posts stringify header keys and values and send no extra headers when the map is null.
 */
package com.garralin.ns.common.support.http;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求工具
 */
public class HttpConnectionUtil {

    /**
     * 表单POST
     */
    public static String doPostOKHttp(String url, Map<Object, Object> formParams, Map<Object, Object> headerParams) {
        Map<String, Object> form = new HashMap<>();
        // Keys are turned into strings with String.valueOf, so a null key becomes "null";
        // formParams itself must not be null.
        formParams.forEach((k, v) -> form.put(String.valueOf(k), v));
        HttpRequest request = HttpRequest.post(url).form(form);
        if (headerParams != null) {
            headerParams.forEach((k, v) -> request.header(String.valueOf(k), String.valueOf(v)));
        }
        // execute() runs the request and body() reads it as text; the status code is not checked
        // here, so error bodies are returned like normal ones.
        return request.execute().body();
    }

    /**
     * JSON POST
     */
    public static String doPostOKHttpJson(String url, JSONObject json, Map<Object, Object> headerParams) {
        HttpRequest request = HttpRequest.post(url).body(json.toJSONString(), "application/json");
        if (headerParams != null) {
            headerParams.forEach((k, v) -> request.header(String.valueOf(k), String.valueOf(v)));
        }
        return request.execute().body();
    }

    public static String postForJSON(String url, JSONObject json) {
        return doPostOKHttpJson(url, json, null);
    }

    /**
     * GET，params 为查询参数
     */
    public static String AccessUrl(String url, Map<String, Object> params) {
        // Hutool appends params to the URL as a query string.
        return HttpUtil.get(url, params);
    }
}
