/*
 * Maps access categories to a description, a short type code and an integer value, and resolves
 * any of those three keys back to a constant. Each lookup scans values() in declaration order and
 * returns NotSupport when nothing matches.
 */
package com.garralin.ns.proxy.constant.enums;

public enum AccessType {
    NotSupport("不支持","WZ",-1),
    SERVICE("服务","FW",0),
    USER("用户","YH",1),
    APPLICATION("应用","YY",2);

    public String description;
    public String type;
    public int value;

    AccessType(String description, String type, int value){
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Matches the constant name exactly and case-sensitively, so "user" returns NotSupport. A null
     * argument also returns NotSupport, because equals(null) is false.
     */
    public static AccessType getByEnumStr(String enumStr){
        for (AccessType accessTypeEnum : AccessType.values()) {
            if (accessTypeEnum.toString().equals(enumStr)) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    public static  AccessType getByType(String type){
        for (AccessType accessTypeEnum : AccessType.values()) {
            if (accessTypeEnum.type.equals(type)) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    public static  AccessType getByValue(int value){
        for (AccessType accessTypeEnum : AccessType.values()) {
            if (accessTypeEnum.value == value) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }
}
