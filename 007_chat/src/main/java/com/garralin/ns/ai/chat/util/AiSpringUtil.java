/*
 * Spring sets a static context field when it creates this component, and the static getBean reads
 * that field. getBean works only after that point; called earlier, context is still null and the
 * call throws a NullPointerException.
 */
package com.garralin.ns.ai.chat.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 非Spring管理的类取Bean
 */
@Component
public class AiSpringUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }
}
