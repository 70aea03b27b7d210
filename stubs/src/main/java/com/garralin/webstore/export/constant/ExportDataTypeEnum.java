// Stand-in for the maker's class ExportDataTypeEnum.
package com.garralin.webstore.export.constant;


public enum ExportDataTypeEnum {
    Vector(1, "矢量"),
    Raster(2, "栅格"),
    Tile(3, "瓦片"),
    Datum(4, "资料"),
    Custom(5, "自定义");

    public final int value;
    private final String desc;

    ExportDataTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportDataTypeEnum getByValue(Integer value) {
        for (ExportDataTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
