package com.garralin.ns.onemap.analysis.utile;

import cn.hutool.http.HttpRequest;

/**
 * 数据分析服务（ginsight）的 HTTP 调用：返回响应体文本
 */
public class HttpUtile {

    public static String httpGet(String url) {
        return HttpRequest.get(url).execute().body();
    }

    public static String httppost(String url, String json) {
        return HttpRequest.post(url).contentType("application/json").body(json).execute().body();
    }
}
