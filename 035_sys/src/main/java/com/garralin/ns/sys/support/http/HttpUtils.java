package com.garralin.ns.sys.support.http;

import cn.hutool.http.HttpUtil;

/**
 * HTTP 请求工具
 */
public class HttpUtils {

    /**
     * GET url?param，返回响应正文
     */
    public static String sendGet(String url, String param) {
        // Always appends "?", so param must be an already encoded query string; the response body
        // comes back as text.
        return HttpUtil.get(url + "?" + param);
    }
}
