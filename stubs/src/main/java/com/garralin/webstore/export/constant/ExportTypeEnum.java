// Stand-in for the maker's class ExportTypeEnum.
package com.garralin.webstore.export.constant;


public enum ExportTypeEnum {
    GEOMETRY(1, "按范围"),
    DISTRICT(2, "按行政区");

    public final int value;
    private final String desc;

    ExportTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportTypeEnum getByValue(Integer value) {
        for (ExportTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
