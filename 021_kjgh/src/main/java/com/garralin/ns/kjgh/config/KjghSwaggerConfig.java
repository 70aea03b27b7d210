/*
 * Registers a springdoc OpenAPI group named kjgh-1.1 whose generated API documentation is built
 * only from the controllers in the kjgh controller package.
 */
package com.garralin.ns.kjgh.config;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KjghSwaggerConfig {

    private static final String groupName = "kjgh-1.1";

    private static final String basePackage = "com.garralin.ns.kjgh.controller";

    @Bean
    public GroupedOpenApi createKjghRestApi() {
        return GroupedOpenApi.builder()
                .group(groupName)
                .packagesToScan(basePackage)
                .build();
    }
}
