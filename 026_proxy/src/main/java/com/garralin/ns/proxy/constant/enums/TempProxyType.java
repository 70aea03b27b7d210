/*
 * Proxy kinds with a description, a numeric value and a short code; getName turns a numeric value
 * into that code.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title:代理类型，服务代理TT，参数显示代理TP，参数隐藏代理TH；gkId为空时按服务代理处理
 *
 */
public enum TempProxyType {
    NotSupport("不支持",0, "NO"),
    SERVICE_PROXY("服务代理",9, "TT"),
    TEMP_PROXY("参数显示代理",10, "TP"),
    TEMP_PROXY_HIDE("参数隐藏代理",11, "TH");
    //变量
    public String description;
    public Integer value;
    /**
     * Differs from Enum.name(): SERVICE_PROXY.name() is "SERVICE_PROXY" while this field holds
     * "TT".
     */
    public String name;
    private TempProxyType(String description,Integer value,String name){
        this.description = description;
        this.value = value;
        this.name = name;
    }
    public static String getName(Integer value){
        for (TempProxyType tempProxyType : TempProxyType.values()) {
            if (tempProxyType.value.equals(value)){
                return tempProxyType.name;
            }
        }
        // Unknown values and null give "NO", so getName(12) returns "NO".
        return TempProxyType.NotSupport.name;
    }
}
