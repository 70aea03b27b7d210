/*
 * Proxy categories with a label, a numeric value and a text code; PROXY_MODEL is the only one
 * whose text is non-empty, "PT".
 */
package com.garralin.ns.proxy.constant.enums;

/**
 *@Title:服务代理类型，平台内部代理，对外服务代理
 */
public enum ServerProxyType {
    NotSupport("不支持",0, ""),
    PROXY_MODEL("平台内部代理",1,"PT"),
    PROXY_SERVER("对外服务代理",2,"");
    //变量
    public String name;
    public Integer value;
    public String text;
    private ServerProxyType(String name, Integer value,String text){
        this.value = value;
        this.name = name;
        this.text = text;
    }
}
