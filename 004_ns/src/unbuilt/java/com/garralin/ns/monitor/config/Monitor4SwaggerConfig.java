/*
 * Registers a springdoc OpenAPI group named monitor4-1.0 that documents only controllers in
 * com.garralin.ns.monitor.controller, so their endpoints are listed together under that group.
 */
package com.garralin.ns.monitor.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: Swagger配置类
 */
@Configuration
public class Monitor4SwaggerConfig {
    /**
     * swagger中的分组名称
     */
    private static final String groupName = "monitor4-1.0";
    /**
     * 控制器的目录
     */
    private static final String basePackage = "com.garralin.ns.monitor.controller";

    @Bean
    public GroupedOpenApi createMonitor4RestApi() {
        return GroupedOpenApi.builder()
            .group(groupName)                          // 分组名称
            .packagesToScan(basePackage) // 扫描controller包
            .build();
    }
}
