/*
 * Registers the API permission interceptor and the login interceptor on every path. Both are
 * Spring beans, so their own dependencies are injected.
 */
package com.garralin.ns.sys.config;

import com.garralin.ns.sys.interceptor.ApiPermissionInterceptorAdapter;
import com.garralin.ns.sys.interceptor.LoginHandlerInterceptorAdapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册拦截器：先授权校验，再登录校验
 */
@Configuration
public class InterceptorConfig implements WebMvcConfigurer {

    @Bean
    public ApiPermissionInterceptorAdapter apiPermissionInterceptorAdapter() {
        return new ApiPermissionInterceptorAdapter();
    }

    @Bean
    public LoginHandlerInterceptorAdapter loginHandlerInterceptorAdapter() {
        return new LoginHandlerInterceptorAdapter();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Interceptors run in registration order. The permission check's preHandle runs first, and
        // if it returns false the login check is not reached.
        registry.addInterceptor(apiPermissionInterceptorAdapter()).addPathPatterns("/**");
        registry.addInterceptor(loginHandlerInterceptorAdapter()).addPathPatterns("/**");
    }
}
