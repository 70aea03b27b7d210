/*
 * Contract for an HTTP client that fetches a target URL on behalf of a servlet request and
 * response, fetches by app key and item name, and is then closed.
 */
package com.garralin.ns.monitor.utils.httpclient;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

public interface HTTPClient {

    Map<String, Object> fetch(String targetUrl, HttpServletRequest request, HttpServletResponse response) throws IOException, URISyntaxException;

    Map<String, Object> fetchs(String appKey, String itemName,
                               String authorization, Integer version) throws Exception;

    void close();
}
