/*
 * Declares a runtime-retained, type-level annotation naming a content view type and its alias,
 * both required and readable by reflection.
 */
package com.garralin.ns.indicator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 内容视图类型
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentViewAnnotation {

    String viewType();

    String viewTypeAlias();
}
