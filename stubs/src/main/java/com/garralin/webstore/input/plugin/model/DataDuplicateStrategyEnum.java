// Stand-in for the maker's class DataDuplicateStrategyEnum.
package com.garralin.webstore.input.plugin.model;


public enum DataDuplicateStrategyEnum {
    Overwrite(0, "覆盖"),
    Skip(1, "跳过");

    public final int value;
    private final String desc;

    DataDuplicateStrategyEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static DataDuplicateStrategyEnum getByValue(Integer value) {
        for (DataDuplicateStrategyEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
