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
     * 用来扫描带ServerEndpoint注解的实例并注册；没有 websocket 容器时（MockMvc 的模拟 Servlet 环境）不注册
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter() {
            @Override
            public void afterPropertiesSet() {
                if (getServerContainer() != null) {
                    super.afterPropertiesSet();
                }
            }

            @Override
            public void afterSingletonsInstantiated() {
                if (getServerContainer() != null) {
                    super.afterSingletonsInstantiated();
                }
            }
        };
    }
}
