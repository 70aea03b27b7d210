/*
 * Thin static wrappers over Hutool HttpRequest that return the response body as text and turn
 * Hutool's unchecked IORuntimeException into a checked IOException.
 */
package com.garralin.ns.onemap.analysis.utile;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.http.HttpRequest;

import java.io.IOException;

/**
 * 数据分析服务（ginsight）的 HTTP 调用：返回响应体文本，连接失败抛出 IOException
 */
public class HttpUtile {

    public static String httpGet(String url) throws IOException {
        try {
            // The status code is not checked, so an error response comes back as body text like
            // any other.
            return HttpRequest.get(url).execute().body();
        } catch (IORuntimeException e) {
            throw new IOException(e);
        }
    }

    public static String httppost(String url, String json) throws IOException {
        try {
            // Sends the JSON string as given, under a JSON content type; the caller builds it.
            return HttpRequest.post(url).contentType("application/json").body(json).execute().body();
        } catch (IORuntimeException e) {
            throw new IOException(e);
        }
    }
}
