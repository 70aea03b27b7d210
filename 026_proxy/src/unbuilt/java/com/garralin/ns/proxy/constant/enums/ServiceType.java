/*
 * Service kinds of an authorized address, each with a description, a type code, a value and a
 * second number in values. Lookups by identifier, code or value return the constant or NotSupport,
 * while getByValues translates a values number into the matching value.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title: 服务授权地址服务类型。地图，分析，组件，云资源
 */
public enum ServiceType {
    NotSupport("不支持","WZ",-1,-1),
    MAP("地图服务","SJ",1,4),
    ANALYS("分析服务","FX",2,5),
    MODULE("组件服务","ZJ",3,6),
    /**
     * MODULE and CLOUD share value 3, so getByValue(3) returns MODULE, the first declared.
     */
    CLOUD("云资源服务","YUN",3,7);
    //变量
    public String description;
    public String type;
    public int value;
    public int values;
    //构造方法
    private ServiceType(String description, String type,int value,int values){
        this.description = description;
        this.type = type;
        this.value = value;
        this.values = values;
    }
    public static ServiceType getByEnumStr(String enumStr){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.toString().equals(enumStr)){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }
    public static ServiceType getByType(String type){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.type.equals(type)){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }
    public static ServiceType getByValue(int value){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.value == value){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }
    public static Integer getByValues(int values){
        for (ServiceType serviceTypeEnum : ServiceType.values()) {
            if (serviceTypeEnum.values == values){
                // Returns the value, not the constant: getByValues(7) gives 3.
                return serviceTypeEnum.value;
            }
        }
        // With no match it returns NotSupport.values, -1, which also equals NotSupport.value.
        return ServiceType.NotSupport.values;
    }

}
