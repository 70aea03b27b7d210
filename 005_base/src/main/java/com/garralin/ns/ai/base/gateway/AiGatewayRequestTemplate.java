/*
 * Url, method, headers, query and body of a request. header starts as an empty map; query and body
 * start null.
 */
package com.garralin.ns.ai.base.gateway;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 网关请求模板, 各值可含模板占位符
 */
@Data
public class AiGatewayRequestTemplate {
    private String url;
    private String method;
    private Map<String, String> header = new HashMap<>();
    private Map<String, Object> query;
    private Map<String, Object> body;
}
