/*
 * Runtime marker for classes or methods that names a menu and a system id for a permission check.
 */
package com.garralin.ns.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 菜单权限校验
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ValidPermission {

    // Neither element has a default, so both must be given wherever the annotation is used.
    String menu();

    int systemId();
}
