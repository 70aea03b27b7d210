/*
 * Holds extra path rules that contain a serviceName placeholder. verify substitutes a concrete
 * name into each rule and checks whether a request path contains any of the resulting paths.
 */
package com.garralin.ns.proxy.constant.enums;

public enum VertorTypeExEnums {
    Label3D("三维注记服务","/label/serviceName/getImgData"),
    styleInfo("数据图层列表","/styleInfo/serviceName"),
    serverInfo("服务图层字段","/serverInfo/serviceName"),
    MapLabelTile("底图瓦片注记服务","/vmap/serviceName/getMap");

    public final String type;
    public final String rule;

    VertorTypeExEnums(String type, String rule) {
        this.type = type;
        this.rule = rule;
    }

    /**
     * This is a substring match. With serviceName "roads", "/x/vmap/roads/getMap?level=3" contains
     * MapLabelTile's rule, so the method returns true at that first match.
     */
    public static Boolean verify(String path,String serviceName){
        for (VertorTypeExEnums value : VertorTypeExEnums.values()) {
            String ruleInfo = value.rule;
            String rulePath = ruleInfo.replace("serviceName", serviceName);
            if (path.contains(rulePath)) {
                return true;
            }
        }
        return false;
    }
}
