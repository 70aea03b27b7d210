/*
 * Property editor that keeps only the text before the first comma, so "a,b" binds as "a".
 */
package com.garralin.ns.proxy.config;

import java.beans.PropertyEditorSupport;

import org.springframework.context.annotation.Configuration;

/**
 * 自定义的一些操作
 * 处理gk地址
 */
@Configuration
public class ParamPropertyEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String gk) throws IllegalArgumentException {

        String[] split = gk.split(",");
        // For "," split returns an empty array, so the original "," is kept.
        gk = split.length > 0 ? split[0]:gk;
        setValue(gk);
    }
}
