/*
 * Declares an HTTP fetching contract with two calls, one taking a servlet request and response,
 * one taking method, parameters and timeout, each returning a map.
 */
package com.garralin.ns.monitor.utils.httpclient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Title: httpClient
 */
public interface HTTPClient {

    public Map<String,Object>fetch(String url,  HttpServletRequest req, HttpServletResponse resp) throws IOException, URISyntaxException;

    public  Map<String,Object> fetchs(String url, String method, String params,Integer timeout) throws Exception;

    /**
     * No throws clause is declared here, so implementations cannot throw checked exceptions from
     * close.
     */
    void close();

}
