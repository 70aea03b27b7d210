/*
 * Enumerates eight map service kinds, the tile, data, WMTS and WMS variants for base map and label
 * layers, with codes 0 to 7, and maps a stored code back to its constant.
 */
package com.garralin.ns.share4.constant.servicecenter;

public enum EnumVevtorServiceType {
    MapTile("底图瓦片服务","底图瓦片服务",0), MapData("底图数据服务","底图数据服务",1)
    ,LabelTile("注记瓦片服务","注记瓦片服务",2), LabelData("注记数据服务","注记数据服务",3)
    ,MapWmts("WMTS底图服务","WMTS底图服务",4), MapWms("WMS底图服务","WMS底图服务",5)
    ,LabelWmts("WMTS注记服务","WMTS注记服务",6), LabelWms("WMS注记服务","WMS注记服务",7);

    public String description;
    public String type;
    public int value;


    EnumVevtorServiceType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumVevtorServiceType getEnumByValue(int type) {
        for (EnumVevtorServiceType typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Unmatched codes, e.g. 8, resolve to MapTile, the same constant as code 0, so an unknown
        // code cannot be told apart from a real 0.
        return EnumVevtorServiceType.MapTile;
    }
}
