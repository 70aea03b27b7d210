/*
 * Kinds of published data service, each keyed by a non-sequential integer code such as WMS 1,
 * MapServer 141 and Osgb 1001; getEnumByValue resolves a stored code to its constant.
 */
package com.garralin.ns.share.constant;

public enum EnumDataServiceType {

    WMTS("WMTS", "WMTS", 4),
    WMS("WMS", "WMS", 1),
    MapServer("MapServer", "MapServer", 141),
    WFS("WFS", "WFS", 2),
    WCS("WCS", "WCS", 3),
    XYZ("XYZ", "XYZ", 9),
    VectorTile("矢量瓦片", "矢量瓦片", 10),
    GeoCoding("地理编码服务", "地理编码服务", 12),
    POI("兴趣点", "兴趣点", 11),
    Aggregate("聚合服务", "聚合服务", 16),
    WhiteMold("白模", "白模", 1000),
    Osgb("倾斜模型", "倾斜模型", 1001),
    Geology("地质", "地质", 15),
    /**
     * Code -1 resolves here by exact match; it is not what unknown codes fall back to.
     */
    UnKnown("未知", "未知", -1);

    public String description;
    public String type;
    public int value;

    EnumDataServiceType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Codes are scanned in declaration order, not numeric order; all fourteen are distinct, so the
     * first match is the only match. A code with no constant, e.g. 5, returns VectorTile.
     */
    public static EnumDataServiceType getEnumByValue(int type) {
        for (EnumDataServiceType typeIdEnum : EnumDataServiceType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumDataServiceType.VectorTile;
    }
}
