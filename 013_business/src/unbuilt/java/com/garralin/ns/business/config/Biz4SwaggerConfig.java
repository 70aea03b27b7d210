/*
 * Registers a springdoc OpenAPI group named biz4-1.0 that documents only endpoints in the business
 * controller package, so they appear as their own group in the generated API docs.
 */
package com.garralin.ns.business.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @ClassName Biz4SwaggerConfig
 */
@Configuration
public class Biz4SwaggerConfig {

    private static final String groupName = "biz4-1.0";

    private static final String basePackage = "com.garralin.ns.business.controller";

    @Bean
    public GroupedOpenApi createBizRestApi() {
        return GroupedOpenApi.builder()
                .group(groupName)
                .packagesToScan(basePackage)
                .build();
    }

}
