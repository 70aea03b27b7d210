/*
 * Enum of data service types, each pairing a label with an integer code.
 */
package com.garralin.ns.proxy.config.enums;

public enum DataServiceType {
    SLWP("矢量瓦片",10);
    public String name;

    public Integer value;

    DataServiceType(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reports whether the code belongs to any constant; it returns false for null, since equals on
     * a non-null code never matches null.
     */
    public static Boolean verfcation(Integer type){
        for(DataServiceType serviceType: DataServiceType.values()){
            if(serviceType.value.equals(type)){
                return true;
            }
        }
        return false;
    }
}
