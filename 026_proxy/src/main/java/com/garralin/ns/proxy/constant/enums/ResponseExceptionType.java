/*
 * Marks whether a service response was abnormal: 0 for no exception, 1 for exception; no lookup by
 * code exists.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title:服务是否异常
 */
public enum ResponseExceptionType {
    NotException("无异常",0),
    Exception("异常",1);
    //变量
    final public String	name;
    final public Integer	value;
    //构造方法
    private ResponseExceptionType (String name, Integer value){
        this.name = name;
        this.value = value;
    }
}
