/*
 * Turns bound text into a java.util.Date through PropertyEditorSupport.setValue and raises
 * IllegalArgumentException on text it cannot parse.
 */
package com.garralin.ns.zyfx.utils;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 表单日期绑定：接受 yyyy-MM-dd HH:mm:ss 与 yyyy-MM-dd，空串为 null
 */
public class CustomDateTimeEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        if (StringUtils.isBlank(text)) {
            setValue(null);
            return;
        }
        String value = text.trim();
        // The value is trimmed first, so spaces do not count toward the length. Ten characters is
        // the length of the date-only pattern, so a longer value is parsed with the time part.
        String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads.
            setValue(new SimpleDateFormat(pattern).parse(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + text, e);
        }
    }
}
