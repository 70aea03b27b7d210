/*
 * Spring bean that exposes the server.port property as text, empty when the property is unset.
 */
package com.garralin.ns.common.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 服务端口（server.port）
 */
@Data
@Component
public class ServerConfig {

    @Value("${server.port:}")
    private String serverPort;
}
