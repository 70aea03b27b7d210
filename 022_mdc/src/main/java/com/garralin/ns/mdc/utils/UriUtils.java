/*
 * Splits the query part of a url into an insertion-ordered map of names to decoded values.
 */
package com.garralin.ns.mdc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UriUtils {

    /**
     * 解析url中的查询参数（参数值按UTF-8解码）
     */
    public static Map<String, String> getUrlParams(String url) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            // For example, x?a=1&b=c+d&a=2&e gives {a=2, b=c d, e=}: a later duplicate replaces
            // the value but keeps the first position, and empty pairs from && are skipped. Names
            // are not decoded.
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                params.put(pair, "");
            }
        }
        return params;
    }
}
