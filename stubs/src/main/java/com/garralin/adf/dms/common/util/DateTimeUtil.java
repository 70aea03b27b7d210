// Stand-in for the maker's class DateTimeUtil.
package com.garralin.adf.dms.common.util;

import java.util.Date;

public class DateTimeUtil {

    /** The time between start and end as "h小时m分s秒". */
    public static String getTimeIntervalStr(Date start, Date end) {
        long seconds = (end.getTime() - start.getTime()) / 1000;
        return (seconds / 3600) + "小时" + (seconds % 3600 / 60) + "分" + (seconds % 60) + "秒";
    }
}
