/*
 * Runtime-kept marker for methods and method parameters, with one boolean flag that reflection can
 * read.
 */
package com.garralin.ns.sys.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 白名单注解
 * 适用于方法以及入参
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface WhiteRequest {
    // When the flag is omitted it reads false, so a bare @WhiteRequest is the same as
    // @WhiteRequest(false).
    boolean value() default false;
}
