/*
 * Records the port the embedded web server actually bound, which with a random port is only known
 * after startup, and builds this instance's base URL from it.
 */
package com.garralin.ns.rule.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 服务地址：端口取自启动后的 web 服务，上下文路径取自 server.servlet.context-path
 */
@Component
public class ServerConfig implements ApplicationListener<WebServerInitializedEvent> {

    /**
     * Stays 0 until the web server initialized event arrives.
     */
    private int serverPort;

    @Value("${server.servlet.context-path:}")
    private String contextPath;

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        serverPort = event.getWebServer().getPort();
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getUrl() throws UnknownHostException {
        return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + serverPort + contextPath;
    }
}
