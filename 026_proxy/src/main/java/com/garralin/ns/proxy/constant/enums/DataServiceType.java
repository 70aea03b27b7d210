/*
 * Lists data service kinds, each with a display name, a numeric code and a type string;
 * verification reports whether an object equals any constant's code.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title:数据服务
 */
public enum DataServiceType {

    SLWP("矢量瓦片",10, "mapServer"),
    ;
    //变量
    public String name;
    public Integer value;
    public String type;
    private DataServiceType(String name, Integer value,String type){
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public static Boolean verification(Object type){
        for (DataServiceType dataServiceType : DataServiceType.values()) {
            // Integer.equals matches only an Integer, so a Long 10 or the string "10" returns
            // false.
            if (dataServiceType.value.equals(type)){
                return true;
            }
        }
        return false;
    }
}
