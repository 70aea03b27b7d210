/*
 * Reads a header from the request bound to the current thread.
 */
package com.garralin.ns.sys.support;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的工具
 */
public class ServletUtils {

    /**
     * 当前请求的请求头值；不在请求中时为 null
     */
    public static String getHeaderValues(String name) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // With no bound request, as on a background thread, the method returns null rather than
        // throwing.
        if (attributes == null) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        // getHeader returns only the first value of a repeated header, or null when the header is
        // absent.
        return request.getHeader(name);
    }
}
