package com.garralin.ns.govt.config.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * WebSocketConfigNew
 * 开启ws支持
 *
 */
@Configuration
public class WebSocketConfigNew {

    /**
     * 用来扫描带ServerEndpoint注解的实例并注册
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
