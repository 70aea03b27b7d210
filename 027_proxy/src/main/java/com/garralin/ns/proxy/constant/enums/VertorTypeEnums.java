/*
 * Lists the vector map service kinds, each with a description, a type label, a numeric value and a
 * rule path that contains a serviceName segment. getEnumByValue resolves a number to a constant,
 * and isVertor picks out the first four kinds.
 */
package com.garralin.ns.proxy.constant.enums;

public enum VertorTypeEnums {
    //不能删除这个枚举！！！不能删除这个枚举！！！
    // 比如底图瓦片服务需要的非经典三方模式的service，其规则/vmap/serviceName/getMap?time=2&row=1&col=1&level=3&service=getMap&styletype=default&time=2&version=v1.0
    //用于前端将所有支持的协议和规则的对应关系 回显在前端的api列表上
    MapTile("底图瓦片服务","底图瓦片服务",0,"/vmap/serviceName/getMap"),
    MapData("底图数据服务","底图数据服务",1,"/data/serviceName/getData"),
    LabelTile("注记瓦片服务","注记瓦片服务",2,"/label/serviceName/getImg"),
    LabelData("注记数据服务","注记数据服务",3,"/label/serviceName/getData"),
    MapWmts("WMTS底图服务","WMTS底图服务",4,"/vmap/WMTS/1.0/serviceName"),
    MapWms("WMS底图服务","WMS底图服务",5,"/vmap/WMS/1.0/serviceName"),
    LabelWmts("WMTS注记服务","WMTS注记服务",6,"/label/WMTS/1.0/serviceName"),
    LabelWms("WMS注记服务","WMS注记服务",7,"/label/WMS/1.0/serviceName"),
    styleInfo("样式","样式",8,"/mapserver/styleInfo/serviceName"),
    mapserver("mapserver","mapserver",9,"/mapserver/serviceName"),
    control("注记过滤","注记过滤",10,"/mapserver/control/setControle"),
    serverInfo("serverInfo","serverInfo",11,"/mapserver/serverInfo/serviceName");

    public String description;
    public String type;
    public int value;
    public String rule;

    VertorTypeEnums(String description, String type, int value,String rule){
        this.description = description;
        this.type = type;
        this.value = value;
        this.rule = rule;
    }

    /**
     * Unknown numbers fall back to MapTile rather than to a not-supported constant, so
     * getEnumByValue(42) returns MapTile, the same as getEnumByValue(0).
     */
    public static VertorTypeEnums getEnumByValue(int type){
        for (VertorTypeEnums typeIdEnum : VertorTypeEnums.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        return MapTile;
    }

    /**
     * True only for values 0 through 3, which are MapTile, MapData, LabelTile and LabelData. The
     * WMTS, WMS, style, mapserver, control and serverInfo kinds, values 4 to 11, return false.
     */
    public static Boolean isVertor(int type){
        if (VertorTypeEnums.MapTile.value == type || VertorTypeEnums.MapData.value == type || VertorTypeEnums.LabelTile.value == type || VertorTypeEnums.LabelData.value == type){
            return true;
        }
        return false;
    }
}
