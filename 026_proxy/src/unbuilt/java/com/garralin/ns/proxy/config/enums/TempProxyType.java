/*
 * Enum of temporary proxy kinds pairing a description, an integer code and a short name; getName
 * maps a code to its short name.
 */
package com.garralin.ns.proxy.config.enums;

public enum TempProxyType {
    NotSupport("不支持",0,"NO"),
    SERVICE_PROXY("服务代理",9,"TT"),
    TEMP_PROXY("参数显示代理",10,"TP"),
    TEMP_PROXY_HIDE("参数隐藏代理",11,"TH");
    private TempProxyType(String description, Integer value,String name) {
        this.description = description;
        this.value = value;
        this.name = name;
    }

    /**
     * Unknown or null codes fall back to NotSupport's name, so the result is never null; for
     * example, getName(10) returns TP.
     */
    public static String getName(Integer value) {
        for (TempProxyType proxyType : TempProxyType.values()) {
            if (proxyType.value.equals(value)) {
                return proxyType.name;
            }
        }
        return NotSupport.name;
    }

    public String description;

    public Integer value;
    public String name;
}
