/*
 * Static helpers that return one part of a URL, chosen by an integer type code, either by cutting
 * the string at slash and question-mark positions or by parsing it with java.net.URL.
 */
package com.garralin.ns.proxy.utils;

import java.net.URL;

import org.springframework.stereotype.Component;

@Component
public class UnityUtils {


    public static String getRealUrlUtil(String url, Integer type) {
        int firstSlashIndex = url.indexOf("/"); // 第一个需要截取的 /
        // Searching from two past the first slash skips the "//" after the scheme, so this finds
        // the slash that ends the host and port.
        int hostEndIndex = url.indexOf("/", firstSlashIndex + 2); // 第二个需要截取的 /
        int questionMarkIndex = url.indexOf("?"); // 需要截取的 ?
        // With no path slash, the host part ends at "?" or at the end of the string.
        if (hostEndIndex < 0) {
            hostEndIndex = questionMarkIndex < 0 ? url.length() : questionMarkIndex;
        }
        switch (type) {
            case 1: // ip + 端口号
                url = url.substring(0, hostEndIndex);
                break;
            case 2: // 目标地址的端口号+图层列表
                if (questionMarkIndex < 0) {
                    url = url.substring(hostEndIndex);
                } else {
                    url = url.substring(hostEndIndex, questionMarkIndex);
                }
                break;
            case 3: // 目标地址的端口号+图层列表+参数
                url = url.substring(hostEndIndex);
                break;
            case 4: // 只要参数
                if (questionMarkIndex < 0) {
                    url = "";
                } else {
                    url = url.substring(questionMarkIndex + 1);
                }
                break;
            case 5: // 去掉参数的完整地址
                if (questionMarkIndex < 0) {
                    url = url;
                } else {
                    url = url.substring(0, questionMarkIndex);
                }
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Type 2 yields -1 from java.net.URL when no port is written; other types return a bare new
     * Object.
     */
    public static Object getUrlInfo(String url, Integer type) throws Exception {
        URL urls = new URL(url);
        Object result = new Object();
        switch (type) {
            case 1: // ip
                result = urls.getHost();
                break;
            case 2: // 端口
                result = urls.getPort();
            default:
                break;
        }
        return result;
    }
}
