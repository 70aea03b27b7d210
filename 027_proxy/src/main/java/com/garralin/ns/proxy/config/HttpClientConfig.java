/*
 * Creates the ProxyHttpClient bean by passing it the injected watermark service and HTTP client
 * properties, so any component that autowires the client gets one built from those two
 * dependencies.
 */
package com.garralin.ns.proxy.config;

import com.garralin.ns.proxy.service.WatermarkService;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** http客户端配置类
 */
@Configuration
public class HttpClientConfig {

    @Autowired
    private WatermarkService watermarkService;

    @Autowired
    private HttpClientProperties httpClientProperties;

    @Bean
    public ProxyHttpClient proxyHttpClient() {
        return new ProxyHttpClient(watermarkService, httpClientProperties);
    }

}
