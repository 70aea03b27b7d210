/*
 * Registers a Springfox OpenAPI 3.0 document group for the controllers of this module. It attaches
 * title, description, version and terms URL metadata, and declares an access_token header key. A
 * security context that references this key makes the documentation UI send the entered token with
 * requests.
 */
package com.garralin.ns.sys.config;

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
public class Sys4SwaggerConfig {

    /**
     * These constants feed apiInfo() and createSysRestApi(): the title, version and description
     * appear on the page, and groupName names the group in the group selector.
     */
    private static final String title = "基础能力接口";
    private static final String version = "1.0.0";
    private static final String groupName = "基础能力接口-1.0";
    private static final String basePackage = "com.garralin.ns.sys.controller";
    /**
     * This value is used as the terms-of-service URL in the API info.
     */
    private static final String webSite = "http://www.vendor.example/";
    private static final String description = "基础能力接口说明和在线测试";

    /**
     * Documentation is off unless swagger.enabled is true. The Docket is still created in that
     * case, but it is disabled.
     */
    @Value("${swagger.enabled:false}")
    private Boolean enabled;

    private final TypeResolver typeResolver;

    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Autowired
    public Sys4SwaggerConfig(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    /**
     * swagger的配置
     * @return
     */
    @Bean
    public Docket createSysRestApi() {
        // Only handlers under basePackage are documented, and every path within them is allowed,
        // so the package filter alone decides what appears.
        Docket docket = new Docket(DocumentationType.OAS_30)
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

    /**
     * 构建api文档的详细信息
     * @return
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                // 页面标题
                .title(title)
                // 描述
                .description(description)
                .termsOfServiceUrl(webSite)
                // 版本号
                .version(version)
                .build();
    }

    private List<SecurityScheme> securitySchemes() {
        // The scheme and the header are both named access_token, so a value typed into the UI is
        // sent as the access_token request header.
        ApiKey apiKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());

        return Collections.singletonList(apiKey);
    }

    private List<SecurityContext> securityContexts() {
        // The reference name must equal the ApiKey name "access_token", or the scheme would not
        // link to operations. It is given the single scope "global".
        return Collections.singletonList(
                SecurityContext.builder().securityReferences(Collections.singletonList(new SecurityReference("access_token", new AuthorizationScope[]{new AuthorizationScope("global", "")})))
                        .build()
        );
    }

}
