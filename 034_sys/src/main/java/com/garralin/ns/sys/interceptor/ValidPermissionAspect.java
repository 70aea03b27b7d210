/*
 * Spring AOP aspect that runs before any method whose class or method carries @ValidPermission. It
 * picks the annotation from the method first, then from the target class. It then passes the
 * request's access_token header, the menu key and the system id to IValidPermissionService, whose
 * exceptions abort the call.
 */
package com.garralin.ns.sys.interceptor;

import com.garralin.ns.common.annotation.ValidPermission;
import com.garralin.ns.sys.service.IValidPermissionService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

/**
 * 菜单权限校验：标有 @ValidPermission 的类或方法（方法上的优先），执行前校验 access_token 用户在该系统下是否有此菜单
 */
@Aspect
@Component
public class ValidPermissionAspect {

    @Resource
    private IValidPermissionService validPermissionService;
    /**
     * Spring injects a proxy for the request, so each call reads the current thread's request.
     */
    @Resource
    private HttpServletRequest request;

    @Before("@within(com.garralin.ns.common.annotation.ValidPermission) || @annotation(com.garralin.ns.common.annotation.ValidPermission)")
    public void validPermission(JoinPoint joinPoint) {
        // When only the class is annotated, the @within pointcut matches but the method has no
        // annotation, hence the fallback below.
        ValidPermission permission = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(ValidPermission.class);
        if (permission == null) {
            // Reads the annotation from the target bean's class, so an annotation placed on a
            // class is found through the target and not through the proxy.
            permission = joinPoint.getTarget().getClass().getAnnotation(ValidPermission.class);
        }
        // A missing header passes a null token. Any TokenInvalidException or PermissionException
        // thrown here propagates, and the advised method is then never invoked.
        validPermissionService.validPermission(request.getHeader("access_token"), permission.menu(), permission.systemId());
    }
}
