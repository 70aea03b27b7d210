/*
 * Static helpers that read parts of a URL. getRealUrlUtil slices the string by position: it cuts
 * after the first slash past the scheme's "//" or at the "?" mark. getUrlInfo parses it with
 * java.net.URL to return the host or port.
 */
package com.garralin.ns.monitor.utils;

import java.net.URL;

import org.springframework.stereotype.Component;

@Component
public class UnityUtils {


    public static String getRealUrlUtil(String url,Integer type){
        int index = url.indexOf("/",url.indexOf("/")+2);
        if (index < 0) {
            // With no path slash, the cut falls at "?" or at the end of the string.
            index = url.indexOf("?") < 0 ? url.length() : url.indexOf("?");
        }
        // A type outside 1–5 returns the url unchanged. A null type throws when the switch unboxes
        // it.
        switch (type){
            case 1:
                url = url.substring(0,index);
                break;
            case 2:
                int path = url.indexOf("?");
                url = path<0? url.substring(index):url.substring(index,path);
                break;
            case 3:
                url = url.substring(index);
                break;
            case 4:
                int param = url.indexOf("?");
                url = param<0?"":url.substring(param+1);
                break;
            case 5:
                int notParam = url.indexOf("?");
                url = notParam<0? url:url.substring(0,notParam);
                break;
        }
        return url;
    }

    /**
     * 获取URL中的IP和端口号
     * @param url
     * @param type     1：ip 2：port
     * @return
     * @throws Exception
     */
    public static Object getUrlInfo(String url,Integer type) throws Exception{
        //解析url
        URL urls = new URL(url);
        // Any type other than 1 or 2 returns this plain Object. Type 2 gives -1 when the URL names
        // no port.
        Object result = new Object();
        switch (type){
            case 1:
                //ip
                result = urls.getHost();
                break;
            case 2:
                //port
                result = urls.getPort();
                break;
        }
        return result;
    }
}
