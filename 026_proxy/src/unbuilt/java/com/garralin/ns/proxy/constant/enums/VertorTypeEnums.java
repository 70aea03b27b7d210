/*
 * Base map service kinds, each with a description, a type label, a numeric value from 0 to 7 and a
 * path pattern in rule. getEnumByValue maps a value to its constant, and isVertor tells whether a
 * value is one of the four tile or data services rather than a WMTS or WMS one.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title:底图类型枚举
 */
public enum VertorTypeEnums {
    MapTile("底图瓦片服务","底图瓦片服务",0,"/vmap/serviceName/getMap"),
    MapData("底图数据服务","底图数据服务",1,"/data/serviceName/getData"),
    LabelTile("注记瓦片服务","注记瓦片服务",2,"/label/serviceName/getImg"),
    LabelData("注记数据服务","注记数据服务",3,"/label/serviceName/getData"),
    MapWmts("WMTS底图服务","WMTS底图服务",4,"/vmap/WMTS/1.0/serviceName"),
    MapWms("WMS底图服务","WMS底图服务",5,"/vmap/WMS/1.0/serviceName"),
    LabelWmts("WMTS注记服务","WMTS注记服务",6,"/label/WMTS/1.0/serviceName"),
    LabelWms("WMS注记服务","WMS注记服务",7,"/label/WMS/1.0/serviceName");
    //变量
    public String description;
    public String type;
    public int value;
    /**
     * Each pattern contains the literal segment serviceName, and its first segment separates map
     * paths from label paths.
     */
    public String rule;

    private VertorTypeEnums(String description, String type, int value, String rule){
        this.description = description;
        this.type = type;
        this.value = value;
        this.rule = rule;
    }

    public static VertorTypeEnums getEnumByValue(int type){
        for (VertorTypeEnums typeIdEnum : VertorTypeEnums.values()) {
            if (typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // Any value outside 0 to 7 falls back to MapTile, so getEnumByValue(9) returns MapTile
        // instead of failing.
        return MapTile;
    }

    public static Boolean isVertor(int type) {
        // True only for values 0 through 3; 4 to 7 (WMTS and WMS) and unknown numbers give false.
        if(MapTile.value == type || MapData.value == type || LabelTile.value == type || LabelData.value == type ){
            return true;
        }else {
            return false;
        }
    }

}
