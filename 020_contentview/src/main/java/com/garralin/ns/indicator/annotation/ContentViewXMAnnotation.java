/*
 * Declares a runtime-retained, type-level annotation naming a header type and its alias for
 * project-list views; both values are required.
 */
package com.garralin.ns.indicator.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按项目列表形式的表头类型
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentViewXMAnnotation {

    String headerType();

    String headerTypeAlias();
}
