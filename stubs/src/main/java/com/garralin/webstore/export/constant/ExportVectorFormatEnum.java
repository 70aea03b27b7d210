// Stand-in for the maker's class ExportVectorFormatEnum.
package com.garralin.webstore.export.constant;


public enum ExportVectorFormatEnum {
    SHAPEFILE(1, "Shapefile"),
    PGDB(2, "PGDB"),
    FGDB(3, "FGDB"),
    GeoPackage(4, "GeoPackage"),
    SPATIALDB(5, "空间数据库");

    public final int value;
    private final String desc;

    ExportVectorFormatEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportVectorFormatEnum getByValue(Integer value) {
        for (ExportVectorFormatEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
