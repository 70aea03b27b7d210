// Stand-in for the maker's class HttpServletUtil.
package com.garralin.adf.dms.common.util;

import javax.servlet.http.HttpServletRequest;

public class HttpServletUtil {

    public static String getClientIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        return ip != null && !ip.isEmpty() ? ip : request.getRemoteAddr();
    }
}
