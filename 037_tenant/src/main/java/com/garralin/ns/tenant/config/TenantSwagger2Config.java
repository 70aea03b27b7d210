/*
 * Builds the Springfox OpenAPI 3.0 document for the tenant controllers. One Docket bean combines a
 * fixed title, description, version and group name with an API key scheme sent in the access_token
 * header. The key is referenced through a single security context with the "global" scope. Whether
 * the document is active depends on swagger.enabled, which defaults to false.
 */
package com.garralin.ns.tenant.config;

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
 * Importing the bean validator plugins lets Springfox reflect validation constraints on request
 * and response models into the generated schemas.
 */
@Configuration
@Import({
        //数据验证读取配置信息
        BeanValidatorPluginsConfiguration.class
})
public class TenantSwagger2Config {


    //接口标题
    private static final String title = "租户相关接口文档";
    //版本号
    private static final String version = "1.0.0";
    //组名
    private static final String groupName = "tenant-1.0.0";
    //接口所在包
    private static final String basePackage = "com.garralin.ns.tenant.controller";
    //文档网址
    private static final String webSite = "http://www.vendor.example/";
    //接口描述
    private static final String description = "信息平台4.0租户接口说明和在线测试";
    // With the default false, the Docket is still built but disabled, so no documentation is
    // produced for this group.
    @Value("${swagger.enabled:false}")
    private Boolean enabled;
    private final TypeResolver typeResolver;
    @Value("${spring.mvc.pathmatch.matching-strategy:}")
    private String matchingStrategy;

    @Autowired
    public TenantSwagger2Config(TypeResolver typeResolver) {
        this.typeResolver = typeResolver;
    }

    @Bean
    public Docket createTenantRestApi() {
        // Only handlers in the controller package are selected, and every path among them is kept.
        Docket docket = new Docket(DocumentationType.OAS_30)
                .enable(enabled)
                .apiInfo(apiInfo())
                //文档分组名
                .groupName(groupName)
                .select()
				//只扫描指定包下的接口
				.apis(RequestHandlerSelectors.basePackage(basePackage))
				.paths(PathSelectors.any())//筛选路径
				.build()
				.securitySchemes(securitySchemes())
				.securityContexts(securityContexts());


        return docket;
    }



    // Header metadata for the document; the website constant is published as the terms-of-service
    // URL.
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                //标题
                .title(title)
                //描述
                .description(description)
                //网址
                .termsOfServiceUrl(webSite)
                //版本号
                .version(version)
                .build();
    }

	private List<SecurityScheme> securitySchemes() {
		// The scheme name and key name are both access_token. HTTP header names are
		// case-insensitive, so this matches the Access_token header the tenant controller
		// declares.
		ApiKey apiKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());
		return Collections.singletonList(apiKey);
	}

	// The reference name equals the ApiKey name above, which is how the document ties operations
	// to that key; the scope array holds one "global" scope with an empty description.
	private List<SecurityContext> securityContexts() {
		return Collections.singletonList(
				SecurityContext.builder()
						.securityReferences(
								Collections.singletonList(new SecurityReference("access_token",
										new AuthorizationScope[]{new AuthorizationScope("global", "")})))
						.build()
		);
	}
}
