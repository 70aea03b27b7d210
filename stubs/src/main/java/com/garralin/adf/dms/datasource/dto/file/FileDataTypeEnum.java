// Stand-in for the maker's class FileDataTypeEnum.
package com.garralin.adf.dms.datasource.dto.file;


public enum FileDataTypeEnum {
    All(0, "全部"),
    Vector(1, "矢量"),
    Raster(2, "栅格"),
    Document(3, "文档");

    public final int value;
    private final String desc;

    FileDataTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static FileDataTypeEnum getByValue(Integer value) {
        for (FileDataTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
