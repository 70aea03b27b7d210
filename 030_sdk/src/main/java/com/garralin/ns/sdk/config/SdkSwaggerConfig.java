/*
 * Builds a springfox Docket that documents the REST handlers in the SDK controller package as an
 * OpenAPI 3.0 group, and is loaded only when sdk.swagger.standalone is exactly "true".
 * createSdkRestApi puts together the static API info, an API-key scheme read from a request
 * header, and a security context that points at that scheme by name, so the listed operations show
 * an access_token header to fill in. Whether the docket is turned on comes from swagger.enabled,
 * which defaults to false.
 */
package com.garralin.ns.sdk.config;

import com.fasterxml.classmate.TypeResolver;

import io.swagger.models.auth.In;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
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

/**
 * 数据加密 SDK Swagger配置类
 * 独立基于Swagger3(OpenAPI)的SDK接口文档
 */
@Configuration
@Import({BeanValidatorPluginsConfiguration.class})
@ConditionalOnProperty(name = "sdk.swagger.standalone", havingValue = "true", matchIfMissing = false)
public class SdkSwaggerConfig {

    private static final String title = "数据加密 SDK 接口文档";
    private static final String version = "1.0.0";
    private static final String groupName = "数据加密SDK-1.0";
    // Only request handlers in this package go into the group, so a controller moved outside it
    // drops out of these docs.
    private static final String basePackage = "com.garralin.ns.sdk.controller";
    // This value is sent as the terms-of-service URL in apiInfo, not as a contact address.
    private static final String webSite = "http://www.vendor.example/";
    private static final String description = "数据加密、解密、溯源、权限控制、水印管理接口说明和在线测试";

    // When the property is missing the docket is still created but disabled, so no documentation
    // is served until swagger.enabled is set to true.
    @Value("${swagger.enabled:false}")
    private Boolean enabled;

    private final TypeResolver typeResolver;

    @Autowired
    public SdkSwaggerConfig(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Bean
    public Docket createSdkRestApi() {
        // select() switches to a selector builder and build() goes back to the Docket, so the
        // security settings must come after build().
        return new Docket(DocumentationType.OAS_30)
                .enable(enabled)
                .apiInfo(apiInfo())
                .groupName(groupName)
                .select()
                .apis(RequestHandlerSelectors.basePackage(basePackage))
                .paths(PathSelectors.any())
                .build()
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts());
    }

    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title(title)
                .description(description)
                .termsOfServiceUrl(webSite)
                .version(version)
                .build();
    }

    // The key name "access_token" must match the SecurityReference name in securityContexts, or
    // the requirement would point to no defined scheme.
    private List<SecurityScheme> securitySchemes() {
        // 设置请求头信息
        ApiKey apiKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());
        return Collections.singletonList(apiKey);
    }

    // Attaches one requirement with a single "global" scope, and no description, to the
    // access_token scheme.
    private List<SecurityContext> securityContexts() {
        return Collections.singletonList(SecurityContext.builder()
                .securityReferences(Collections.singletonList(new SecurityReference("access_token",
                        new AuthorizationScope[]{new AuthorizationScope("global", "")})))
                .build());
    }
}
