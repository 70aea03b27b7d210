/*
 * Declares two gk-keyed proxy entry points that work directly on the servlet request and response
 * and return nothing, failing by throwing.
 */
package com.garralin.ns.proxy.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AccessProxyService {

    public void proxy(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception;
    public void proxyModel(String gk, HttpServletRequest request, HttpServletResponse response)throws Exception;
}
