/*
 * Binds http-client.* properties to pool sizes and timeouts; Lombok generates the accessors Spring
 * uses, and any property left unset keeps the default assigned here.
 */
package com.garralin.ns.proxy.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * HTTP 连接池参数(http-client.*)，超时单位毫秒，空闲与清理间隔单位秒
 */
@Data
@Component
@ConfigurationProperties(prefix = "http-client")
public class HttpClientProperties {

    private int maxTotal = 200;

    private int maxPerRoute = 50;

    private int validateAfterInactivity = 2000;

    private int idleTimeout = 30;

    private int evictionInterval = 30;

    private int connectTimeout = 5000;

    private int socketTimeout = 30000;

    private int connectionRequestTimeout = 3000;
}
