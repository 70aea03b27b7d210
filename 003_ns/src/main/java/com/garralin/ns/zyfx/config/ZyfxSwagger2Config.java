/*
 * Builds the springfox Docket that documents the controllers under com.garralin.ns.zyfx.controller
 * as an OpenAPI 3.0 group named zyfx-1.0.0. createZyfxRestApi combines the metadata from apiInfo
 * with one header API key scheme and a security context that refers to that scheme, so the
 * documented operations declare an access_token header. Whether the documentation is served
 * depends on swagger.enabled, which defaults to false.
 */
package com.garralin.ns.zyfx.config;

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

/**
 * swagger全局配置
 */
@Configuration
@Import(BeanValidatorPluginsConfiguration.class)
public class ZyfxSwagger2Config {

    /**
     * 文档标题
     */
    private final static String title = "资源发现接口文档";

    /**
     * 文档版本
     */
    private final static String version = "1.0.0";

    /**
     * 分组名称（后台模块名称）
     */
    private final static String groupName = "zyfx-" + version;

    /**
     * 需要暴露给swagger的接口包路径
     */
    private final static String basePackage = "com.garralin.ns.zyfx.controller";

    /**
     * 文档网站
     */
    private final static String webSite = "http://www.company.example/";

    /**
     * 模块介绍
     */
    private final static String description = "信息平台4.0资源发现接口说明和在线测试";

    /**
     * 是否启用swagger
     */
    @Value("${swagger.enabled:false}")
    private Boolean enabled;

    /**
     * 类型解析器
     */
    private final TypeResolver typeResolver;

    /**
     * 路径匹配策略
     */
    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    /**
     * 构造方法，初始化类型解析器
     *
     * @param typeResolver 类型解析器，用于处理swagger中的类型信息
     */
    @Autowired
    public ZyfxSwagger2Config(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    /**
     * swagger2Api
     * 在这里配置swagger的启用状态、api信息、资源发现api的分组、
     * 安全方案以及安全上下文
     */
    @Bean
    public Docket createZyfxRestApi() {
        // Because swagger.enabled defaults to false, a deployment without the property still gets
        // the Docket bean but no documentation for this group. select() opens handler selection.
        // basePackage matches by package prefix, so subpackages of the controller package are
        // included, and any() keeps all of their paths. build() returns to the Docket so the
        // security settings can be added.
        Docket docket = new Docket(DocumentationType.OAS_30)
                .enable(enabled) //是否启用swagger
                .apiInfo(apiInfo())
                .groupName(groupName)
                .select()
                .apis(RequestHandlerSelectors.basePackage(basePackage))
                .paths(PathSelectors.any())
                .build()
                .securitySchemes(securitySchemes()) // 添加安全方案声明
                .securityContexts(securityContexts()); // 添加安全上下文
        return docket;
    }

    /**
     * 文档介绍
     *
     * @return ApiInfo
     */
    private ApiInfo apiInfo() {
        // termsOfServiceUrl is filled from webSite. The version constant also appears in
        // groupName, so changing it renames the group as well.
        return new ApiInfoBuilder()
                .title(title)
                .description(description)
                .termsOfServiceUrl(webSite)
                .version(version)
                .build();
    }

    /**
     * 定义安全方案
     *
     * @return List<SecurityScheme>
     */
    private List<SecurityScheme> securitySchemes() {
        // access_token is used as both the scheme name and the header key clients send.
        // In.HEADER.toValue() tells springfox to expect the key in a request header, not a query
        // parameter.
        ApiKey apiKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());
        return Collections.singletonList(apiKey);
    }

    /**
     * 定义安全上下文
     *
     * @return List<SecurityContext>
     */
    private List<SecurityContext> securityContexts() {
        // The reference name must match the ApiKey name in securitySchemes, or the requirement
        // points at no scheme. No path or operation selector is set, so this context covers every
        // documented operation. The single global scope has an empty description.
        return Collections.singletonList(
                SecurityContext.builder()
                        .securityReferences(
                                Collections.singletonList(
                                        new SecurityReference("access_token", new AuthorizationScope[]{new AuthorizationScope("global", "")})
                                )
                        )
                        .build()
        );
    }
}
