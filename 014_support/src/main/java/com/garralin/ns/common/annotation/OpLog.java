/*
 * Runtime-retained method marker that names an operation, gives detail text and states its kind,
 * for code that reads it by reflection.
 */
package com.garralin.ns.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OpLog {

    String name() default "";

    String detail() default "";

    // opType has no default, so every use must give one of the three kinds listed below.
    OpType opType();

    enum OpType {
        add, del, update
    }
}
