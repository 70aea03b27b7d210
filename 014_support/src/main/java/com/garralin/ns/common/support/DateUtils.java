/*
 * Adds week-range helpers on top of commons-lang3 DateUtils, using Hutool's beginOfWeek, which
 * starts weeks on Monday.
 */
package com.garralin.ns.common.support;

import cn.hutool.core.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日期工具（在 commons-lang3 DateUtils 之上）
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    /**
     * 最近 weeks 周（含本周），由早到晚；每周 {"begin": 周一, "end": 周日}，格式 yyyy-MM-dd
     */
    public static List<Map<String, Object>> getWeekDate(int weeks) {
        List<Map<String, Object>> list = new ArrayList<>();
        Date monday = DateUtil.beginOfWeek(new Date());
        // Counting i down puts the oldest week first: for weeks = 3 the offsets are -2, -1 and 0
        // weeks. A weeks value of zero or less gives an empty list.
        for (int i = weeks - 1; i >= 0; i--) {
            Date begin = DateUtil.offsetWeek(monday, -i);
            Map<String, Object> week = new HashMap<>();
            week.put("begin", DateUtil.formatDate(begin));
            week.put("end", DateUtil.formatDate(DateUtil.offsetDay(begin, 6)));
            list.add(week);
        }
        return list;
    }
}
