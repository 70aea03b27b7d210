/*
 * Registers a Springfox OpenAPI 3.0 Docket in group 工作台-1.0 that documents only handlers under
 * com.garralin.ns.govt.controller, describing them with the title, description and version
 * constants. Documentation stays off unless swagger.enabled is true.
 * BeanValidatorPluginsConfiguration is imported so that bean-validation constraints show up in the
 * generated schemas.
 */
package com.garralin.ns.govt.config;

import com.fasterxml.classmate.TypeResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import springfox.bean.validators.configuration.BeanValidatorPluginsConfiguration;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
@Import(BeanValidatorPluginsConfiguration.class)
public class Govt4SwaggerConfig {
    private static final String title = "工作台接口文档";
    private static final String version = "1.0.0";
    private static final String groupName = "工作台-1.0";
    private static final String basePackage = "com.garralin.ns.govt.controller";
    private static final String webSite = "http://www.vendor.example/";
    private static final String description = "工作台接口说明和在线测试";
    /**
     * The default is false, so a missing property disables the docket instead of failing startup.
     */
    @Value("${swagger.enabled:false}")
    private Boolean enabled;
    private final TypeResolver typeResolver;
    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Autowired
    public Govt4SwaggerConfig(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    @Bean
    public Docket createGovtRestApi() {
        // basePackage limits the docket to controllers in that package and its subpackages, and
        // PathSelectors.any keeps every path of those controllers.
        Docket docket = new Docket(DocumentationType.OAS_30)
                .enable(enabled)
                .apiInfo(apiInfo())
                .groupName(groupName)
                .select()
                .apis(RequestHandlerSelectors.basePackage(basePackage))
                .paths(PathSelectors.any())
                .build();
        return docket;
    }

    /**
     * The webSite constant is published as the terms-of-service URL in the API info.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title(title)
                .description(description)
                .termsOfServiceUrl(webSite)
                .version(version)
                .build();
    }

}
