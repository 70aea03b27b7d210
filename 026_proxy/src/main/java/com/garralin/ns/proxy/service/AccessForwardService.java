/*
 * Declares forwarding of a servlet request to a target URL, which returns a result map; the gk is
 * passed along with the request and response.
 */
package com.garralin.ns.proxy.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Map;

public interface AccessForwardService {


    public Map<String, Object> proxyHttpClient(String url, String gk, HttpServletRequest request, HttpServletResponse response)throws Exception;
}
