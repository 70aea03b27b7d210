/*
 * Bundles one request's client address, headers, method, parameters, body, URL, user agent, user
 * id, response time and timestamp; Lombok adds a builder, both constructors and accessors.
 */
package com.garralin.ns.proxy.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 安全检测的请求上下文
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RequestContext {

    private String clientIp;

    private Map<String, String> headers;

    private String httpMethod;

    private Map<String, Object> parameters;

    private String requestBody;

    private String requestUrl;

    private String userAgent;

    private String userId;

    /** 响应耗时(ms) */
    private Long responseTime;

    private Long timestamp;
}
