/*
 * Maps the integer period selectors 1 to 5 to day, week, month, season and year, each with its
 * Chinese label held in type.
 */
package com.garralin.ns.business.enums.processing;

public enum TimeTypeEnum {

    Day("当天", 1),
    Week("本周", 2),
    Month("本月",  3),
    Season("本季",  4),
    Year("本年",  5);


    public final String type;
    public final Integer value;

    TimeTypeEnum(String type, Integer value) {
        this.type = type;
        this.value = value;
    }

    public static TimeTypeEnum getTimeTypeEnum(Integer value) {
        for (TimeTypeEnum typeIdEnum : TimeTypeEnum.values()) {
            if (typeIdEnum.value.equals(value)) {
                return typeIdEnum;
            }
        }
        // Unlike the other lookups here, there is no default: an unknown or null value returns
        // null, so callers must handle null.
        return null;
    }
}
