/*
 * Builds the OpenAPI 3 Docket for the smart module. It documents request handlers under
 * com.garralin.ns.smart as group smart-1.0 and describes them with the fixed title, description
 * and version constants. It also declares a header API key named access_token and ties it in
 * through a security context. The swagger.enabled property switches the documentation on or off.
 * The imported bean-validation plugin configuration lets validation annotations on models feed the
 * generated schemas.
 */
package com.garralin.ns.smart.config;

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
public class SmartSwaggerConfig {

    private final static String title = "智能工具接口文档";
    private final static String version = "1.0.0";
    private final static String groupName = "smart-1.0";
    private final static String basePackage = "com.garralin.ns.smart";
    private final static String webSite = "http://www.vendor.example/";
    private final static String description = "信息平台4.0 智能工具接口说明和在线测试";

    /**
     * This defaults to false, so documentation stays off unless the property is set to true.
     */
    @Value("${swagger.enabled:false}")
    private Boolean enabled;

    private final TypeResolver typeResolver;

    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Autowired
    public SmartSwaggerConfig(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    @Bean
    public Docket createSmartRestApi() {
        // Passing the flag to enable() turns this group's documentation off when it is false,
        // while the Docket bean is still created. basePackage matches controllers in the package
        // and its subpackages. PathSelectors.any() keeps every path of those controllers, so the
        // package is the only filter. build() ends the selection and returns the Docket, which
        // lets the security settings chain on afterwards.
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

    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title(title)
                .description(description)
                .termsOfServiceUrl(webSite)
                .version(version)
                .build();
    }

    private List<SecurityScheme> securitySchemes() {
        // The arguments are the scheme name, the key name and where the key is sent. Here the UI
        // sends the value in a request header also called access_token.
        ApiKey apiKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());
        return Collections.singletonList(apiKey);
    }

    /**
     * The security reference must use the same name as the ApiKey scheme, access_token, to link
     * the two. Its one scope is "global" with an empty description.
     */
    private List<SecurityContext> securityContexts() {
        return Collections.singletonList(
                SecurityContext.builder()
                        .securityReferences(
                                Collections.singletonList(new SecurityReference("access_token", new AuthorizationScope[]{new AuthorizationScope("global", "")})
                                )
                        ).build());
    }

}
