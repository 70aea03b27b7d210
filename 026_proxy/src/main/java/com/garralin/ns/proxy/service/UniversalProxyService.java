package com.garralin.ns.proxy.service;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface UniversalProxyService {

    public void proxy(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception;
    public String getProxy(String gk)throws Exception;
}
