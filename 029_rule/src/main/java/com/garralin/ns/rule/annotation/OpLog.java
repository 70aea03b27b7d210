/*
 * Tags methods or parameters with an operation name, detail and kind, all readable at runtime.
 */
package com.garralin.ns.rule.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface OpLog {

    String name() default "";
    String detail() default "";
    // If opType is left unset it falls back to newBusiness, so every other kind must be set
    // explicitly.
    OpType opType() default OpType.newBusiness;


    // Kinds cover creating, updating and deleting a business or a rule, enabling or disabling a
    // rule, and copying to another business.
    enum OpType{
        newBusiness,
        updateBusiness,
        deleteBusiness,
        newRule,
        updateRule,
        deleteRule,
        enableRule,
        disEnableRule,
        copyToOtherBusiness,
    }

}
