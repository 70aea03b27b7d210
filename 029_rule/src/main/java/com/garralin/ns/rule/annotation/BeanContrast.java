/*
 * Defines a field marker carrying a description that stays readable through reflection at runtime.
 */
package com.garralin.ns.rule.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A marked field with no description reports "undefined".
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanContrast {
    /**
     *
     * @return 该参数字段说明
     */
    String fieldDesc() default "undefined";
}
