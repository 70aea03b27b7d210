package com.garralin.ns.onemap.domain.monitorindex;

import java.time.DateTimeException;

public enum MonitorPeriodType {
    /**
     * 年
     */
    YEAR(0, "年"),
    /**
     * 季度
     */
    QUARTER(1, "季度"),
    /**
     * 月
     */
    MONTH(2, "月"),
    /**
     * 日
     */
    DAY(3, "日");

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final MonitorPeriodType[] ENUMS = MonitorPeriodType.values();


    private int value;
    private String desc;

    MonitorPeriodType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Obtains an instance of {@code MonitorPeriodType} from its ordinal {@code int} value.
     *
     * @param value the period type to represent, from 0 (year) to 3 (day)
     * @return the period type singleton, not null
     * @throws DateTimeException if the value is out of range
     */
    public static MonitorPeriodType of(int value) {
        // Lookup indexes by declaration order, so each constant's value must equal its position.
        // For example, of(2) returns MONTH. Out-of-range values throw DateTimeException.
        if (value < 0 || value >= ENUMS.length) {
            throw new DateTimeException("Invalid value for MonitorPeriodType: " + value);
        }
        return ENUMS[value];
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
