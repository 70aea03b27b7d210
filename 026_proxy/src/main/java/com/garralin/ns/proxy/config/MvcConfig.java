/*
 * Registers the injected UrlInterceptor with Spring MVC so that it runs on every request path
 * except the six listed ones.
 */
package com.garralin.ns.proxy.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class MvcConfig implements WebMvcConfigurer {

    @Autowired
    private UrlInterceptor urlInterceptor;
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // These patterns have no wildcards, so they match only the exact paths, and deeper paths
        // such as /proxy/x still pass through the interceptor.
        String[] s = {"/proxy","/temporaryProxy","/getProxy","/proxyModel","/error","/ces"};
        registry.addInterceptor(urlInterceptor).excludePathPatterns(s);
    }

}
