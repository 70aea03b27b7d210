// Stand-in for the maker's class ExportRasterFormatEnum.
package com.garralin.webstore.export.constant;


public enum ExportRasterFormatEnum {
    TIFF(1, "TIFF"),
    IMAGE(2, "图片"),
    GRID(3, "GRID");

    public final int value;
    private final String desc;

    ExportRasterFormatEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportRasterFormatEnum getByValue(Integer value) {
        for (ExportRasterFormatEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
