/*
 * Declares a gk-keyed proxy entry point that writes to the servlet response, plus a lookup from a
 * params string to a string.
 */
package com.garralin.ns.proxy.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UniversalProxyService {

    public void proxy(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception;
    public String getProxy(String params)throws Exception;
}
