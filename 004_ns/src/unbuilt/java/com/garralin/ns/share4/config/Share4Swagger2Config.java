/*
 * Registers a springdoc OpenAPI group named share4-1.1. The group documents only the handlers
 * found under the share4 controller package, so they appear as their own group in the generated
 * API docs.
 */
package com.garralin.ns.share4.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Share4Swagger2Config {

    private static final String groupName = "share4-1.1";
    private static final String basePackage = "com.garralin.ns.share4.controller";

    @Bean
    public GroupedOpenApi createShare4RestApi() {
        return GroupedOpenApi.builder()
                .group(groupName)
                .packagesToScan(basePackage)
                .build();
    }
}
