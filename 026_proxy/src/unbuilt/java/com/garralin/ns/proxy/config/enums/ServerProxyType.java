/*
 * Enum of server proxy kinds, each with a label, an integer code and a short text; NotSupport and
 * PROXY_SERVER have empty text.
 */
package com.garralin.ns.proxy.config.enums;

public enum ServerProxyType {
    NotSupport("不支持",0,""),
    PROXY_MODEL("平台内部代理",1,"PT"),
    PROXY_SERVER("对外服务代理",2,"");
    private ServerProxyType(String name, Integer value, String text) {
        this.value = value;
        this.name = name;
        this.text = text;
    }
    public Integer value;
    public String name;
    public String text;
}
