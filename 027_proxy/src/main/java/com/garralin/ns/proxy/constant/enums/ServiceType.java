/*
 * Describes the supported service categories, each with a description, a short type code, an alias
 * and two integers, value and values. Static lookups resolve a constant from its name, type code,
 * alias or value, and fall back to NotSupport when nothing matches. getByValues instead translates
 * the values number into the matching value number.
 */
package com.garralin.ns.proxy.constant.enums;

public enum ServiceType {
    NotSupport("不支持","WZ","not",-1,-1),
    MAP("数据服务","SJ","mapService",1,4),
    ANALYS("分析服务","FX","analysService",2,5),
    COMPONENT("组件服务","ZJ","compentService",3,6),
    CLOUD("云资源服务","YUN","cloudService",4,7);

    public String description;
    public String alias;
    public String type;
    public int value;
    public int values;

    /**
     * The parameter order puts type before alias, unlike the field order, so for MAP "SJ" becomes
     * type and "mapService" becomes alias.
     */
    ServiceType(String description, String type, String alias, int value,int values){
        this.description = description;
        this.type = type;
        this.alias = alias;
        this.value = value;
        this.values = values;
    }

    public static ServiceType getByEnumStr(String enumStr){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.toString().equals(enumStr)) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    public static  ServiceType getByType(String type){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.type.equals(type)) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    public static ServiceType getByValue(int value) {
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.value == value) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * Returns the matching constant's value, not the constant: 5 finds ANALYS and yields 2. When
     * nothing matches it returns NotSupport.values, so 9 yields -1.
     */
    public static Integer getByValues(int values) {
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.values == values) {
                return serviceTypeEnum.value;
            }
        }
        return NotSupport.values;
    }

    /**
     * The argument is compared against alias, not type, so "analysService" resolves to ANALYS.
     */
    public static  ServiceType getByAlias(String type){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.alias.equals(type)) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }
}
