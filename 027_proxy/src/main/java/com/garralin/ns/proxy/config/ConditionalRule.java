/*
 * Marks a class or bean method so it is registered only when its rule code is listed in the
 * enabled rules RuleCondition reads.
 */
package com.garralin.ns.proxy.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(RuleCondition.class)
public @interface ConditionalRule {
    //规则代码
    String value();
}
