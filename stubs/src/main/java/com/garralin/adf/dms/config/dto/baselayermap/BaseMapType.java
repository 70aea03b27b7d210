// Stand-in for the maker's class BaseMapType.
package com.garralin.adf.dms.config.dto.baselayermap;


public enum BaseMapType {
    BaseMap(1, "底图"),
    MapScheme(2, "地图方案");

    public final int value;
    private final String desc;

    BaseMapType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static BaseMapType getByValue(Integer value) {
        for (BaseMapType e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
