/*
 * Extends the common DateUtils with one parser that takes its pattern on each call.
 */
package com.garralin.ns.sys.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具（即 014_support 的 common.support.DateUtils，加按格式解析）
 */
public class DateUtils extends com.garralin.ns.common.support.DateUtils {

    /** 按格式解析日期字符串 */
    public static Date dateTime(String format, String ts) {
        try {
            // A new SimpleDateFormat is made per call because instances are not thread-safe; a
            // ParseException is rethrown unchecked.
            return new SimpleDateFormat(format).parse(ts);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
