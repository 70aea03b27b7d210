/*
 * Decides whether a bean marked with ConditionalRule is registered. It reads the annotation's rule
 * code and checks it against security.detection.enabled-rules, returning false when the annotation
 * is absent or the code is not listed.
 */
package com.garralin.ns.proxy.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class RuleCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalRule.class.getName());
        if (attributes != null) {
            String ruleCode = (String) attributes.get("value");

            // 使用context.getEnvironment()获取绑定属性
            String[] enabledRulesArray = context.getEnvironment()
                    .getProperty("security.detection.enabled-rules", String[].class);
            // A comma-separated value such as enabled-rules=R1,R2 converts straight to an array,
            // so @ConditionalRule("R2") matches here.
            if (enabledRulesArray != null && enabledRulesArray.length > 0) {
                List<String> enabledList = Arrays.asList(enabledRulesArray);
                return enabledList.contains(ruleCode.trim());
            }

            // 使用Binder手动绑定配置
            Binder binder = Binder.get(context.getEnvironment());
            List<String> rulesList = binder.bind("security.detection.enabled-rules", Bindable.listOf(String.class))
                    .orElse(Collections.emptyList());
            return rulesList.contains(ruleCode.trim());
        }
        return false;
    }
}
