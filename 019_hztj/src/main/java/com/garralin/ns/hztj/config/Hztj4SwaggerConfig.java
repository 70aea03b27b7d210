/*
 * Registers a Springfox Docket that documents, as OpenAPI 3.0, the request handlers in the
 * controller package, with fixed title, version and group metadata. A header API key named
 * access_token is attached through a security context. The swagger.enabled property switches the
 * Docket on or off. The imported bean validator plugin configuration lets validation annotations
 * on models appear as constraints in the generated schema.
 */
package com.garralin.ns.hztj.config;

import com.fasterxml.classmate.TypeResolver;

import io.swagger.models.auth.In;

import java.util.Collections;
import java.util.List;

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
import springfox.documentation.service.ApiKey;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
@Import(BeanValidatorPluginsConfiguration.class)
public class Hztj4SwaggerConfig {
    private static final String title = "汇总统计接口文档";
    private static final String version = "1.0.0";
    private static final String groupName = "汇总统计-1.0";
    private static final String basePackage = "com.garralin.ns.hztj.controller";
    private static final String webSite = "http://www.vendor.example/";
    private static final String description = "一张图4.0汇总统计接口说明和在线测试";

    /**
     * Defaults to false when the property is missing, so documentation stays off unless it is
     * explicitly enabled.
     */
    @Value("${swagger.enabled:false}")
    private Boolean enabled;

    private final TypeResolver typeResolver;

    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Autowired
    public Hztj4SwaggerConfig(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    @Bean
    public Docket createHztjRestApi(){
        // Only handlers whose classes sit under basePackage are selected, and every path of those
        // handlers is kept, so the package filter alone decides what appears in this group.
        Docket docket =  new Docket(DocumentationType.OAS_30)
                .enable(enabled)
                .apiInfo(apiInfo())
                .groupName(groupName)
                .select()
                .apis(RequestHandlerSelectors.basePackage(basePackage))
                .paths(PathSelectors.any())
                .build()
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts());
        return docket;
    }


    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title(title)
                .description(description)
                .termsOfServiceUrl(webSite)
                .version(version)
                .build();
    }

    private List<SecurityScheme> securitySchemes() {
        // 设置请求头信息
        ApiKey apiKey_token = new ApiKey("access_token", "access_token", In.HEADER.toValue());
        return Collections.singletonList(apiKey_token);
    }

    private List<SecurityContext> securityContexts() {
        // The reference name must equal the ApiKey scheme name access_token, or the operations are
        // not linked to the header key; the global scope has an empty description.
        return Collections.singletonList(
                SecurityContext.builder()
                        .securityReferences(Collections.singletonList(new SecurityReference(
                                "access_token",
                                new AuthorizationScope[]{new AuthorizationScope("global", "")}))
                        )
                        .build());
    }
}
