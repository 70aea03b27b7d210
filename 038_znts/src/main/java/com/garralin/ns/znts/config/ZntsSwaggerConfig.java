/*
 * Registers an OpenAPI document group, named by groupName, that covers only the controllers in
 * basePackage.
 */
package com.garralin.ns.znts.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ZntsSwaggerConfig {
    private static final String groupName = "znts-1.0";
    private static final String basePackage = "com.garralin.ns.znts.controller";

    @Bean
    public GroupedOpenApi createZntsRestApi() {
        return GroupedOpenApi.builder().group(groupName)
                .packagesToScan(basePackage).build();
    }
}
