/*
 * Slices a URL string into host, path, query or query-free parts chosen by a numeric type code,
 * and reads the host or port through java.net.URL.
 */
package com.garralin.ns.proxy.utils;

import java.net.URL;

import org.springframework.stereotype.Component;

@Component
public class UnityUtils {
    /**
     * 截取工具类
     */
    public static String getRealUrlUtil(String url, Integer type){
        int index = url.indexOf("/", url.indexOf("/") + 2);
        if (index < 0) {
            // Without a path slash the split falls at the query mark, or at the end of the string
            // when there is none.
            index = url.indexOf("?") < 0 ? url.length() : url.indexOf("?");
        }
        switch (type){
            case 1:
                //HOST
                url = url.substring(0,index);
                break;
            case 2:
                //path
                int path = url.indexOf("?");
                if (path < 0){
                    url = url.substring(index);
                }else {
                    url = url.substring(index, path);
                }
                break;
            case 3:
                //path + param
                url = url.substring(index);
                break;
            case 4:
                //param
                int param = url.indexOf("?");
                if (param < 0){
                    url = "";
                }else {
                    url = url.substring(param + 1);
                }
                break;
            case 5:
                //not param
                int notParam = url.indexOf("?");
                if (notParam < 0){
                    url = url;
                }else {
                    url = url.substring(0, notParam);
                }
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * 地址工具类
     */
    public static Object getUrlInfo(String url,Integer type) throws Exception{
        URL urls = new URL(url);
        // Type codes other than 1 and 2 return this bare object.
        Object result = new Object();

        switch (type){
            case 1:
                result = urls.getHost();
                //HOST
                break;
            case 2:
                // Is -1 when the URL names no explicit port.
                result = urls.getPort();
                break;
            default:
                break;
        }
        return result;
    }

}
