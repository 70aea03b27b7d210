/*
 * Declares the servlet entry points for proxying. dropcache and proxy take a gk value,
 * proxyTServer takes a service name, path and version, and clearRouteCache takes a token.
 */
package com.garralin.ns.proxy.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RouterProxyService {
    void dropcache(HttpServletRequest request, HttpServletResponse response, String gk) throws Exception;

    void proxy(HttpServletRequest request, HttpServletResponse response, String gk) throws Exception;

    void proxyTServer(HttpServletRequest request, HttpServletResponse response,String servicename,String selfPath, String version);

    public void clearRouteCache(String token);
}
