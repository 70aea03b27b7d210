// Stand-in for the maker's class ExportTileFormatEnum.
package com.garralin.webstore.export.constant;


public enum ExportTileFormatEnum {
    Guobiao(1, "国标"),
    ArcGISExploded(2, "ArcGIS松散"),
    ArcGISCompact(3, "ArcGIS紧凑"),
    MBTiles(4, "MBTiles");

    public final int value;
    private final String desc;

    ExportTileFormatEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ExportTileFormatEnum getByValue(Integer value) {
        for (ExportTileFormatEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
