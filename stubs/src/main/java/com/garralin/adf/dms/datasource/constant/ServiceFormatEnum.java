// Stand-in for the maker's class ServiceFormatEnum.
package com.garralin.adf.dms.datasource.constant;


public enum ServiceFormatEnum {
    Unknown(0, "未知"),
    WMS(1, "WMS"),
    WMTS(2, "WMTS"),
    MapServer(3, "MapServer"),
    VectorTile(4, "矢量瓦片");

    public final int value;
    private final String desc;

    ServiceFormatEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ServiceFormatEnum getByValue(Integer value) {
        for (ServiceFormatEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
