// Stand-in for the maker's class StatMethodEnum.
package com.garralin.adf.dms.datasource.dto.query;


public enum StatMethodEnum {
    Number(1, "计数"),
    Sum(2, "求和"),
    Average(3, "平均值"),
    Max(4, "最大值"),
    Min(5, "最小值"),
    UniqueNumber(6, "唯一值个数");

    public final int value;
    private final String desc;

    StatMethodEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static StatMethodEnum getByValue(Integer value) {
        for (StatMethodEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
