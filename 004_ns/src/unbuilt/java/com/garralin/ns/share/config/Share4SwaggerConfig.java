/*
 * Registers a springdoc OpenAPI group named share4-1.0 that documents only the endpoints found in
 * the share controller package.
 */
package com.garralin.ns.share.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Share4SwaggerConfig {

    private static final String groupName = "share4-1.0";
    private static final String basePackage = "com.garralin.ns.share.controller";

    @Bean
    public GroupedOpenApi createShareRestApi() {
        return GroupedOpenApi.builder()
                .group(groupName)
                .packagesToScan(basePackage)
                .build();
    }
}
