/*
 * Subjects that an address is granted to or counted for, each with a description, a two-letter
 * type code and an int value. Three lookups search by constant identifier, by type code and by
 * value, and each returns NotSupport when nothing matches.
 */
package com.garralin.ns.proxy.constant.enums;

/**
 * @Title: 代理管理：授权地址类型普通用户，访问次数地址类型，即地址的访问主体
 *
 */
public enum AccessType {
    NotSupport("不支持","WZ",-1),
    USER("用户","YH",0),
    DEPARTMENT("部门","BM",1),
    APPLICATION("应用","YY",2);
    //变量
    public String description;
    public String type;
    public int value;
    //构造函数
    private AccessType(String description,String type,int value){
        this.description = description;
        this.type = type;
        this.value = value;
    }
    public static AccessType getByEnumStr(String enumStr){
        for (AccessType accessTypeEnum : AccessType.values()) {
            // toString here is the identifier, so "USER" matches but "YH" or "user" does not; null
            // gives NotSupport.
            if (accessTypeEnum.toString().equals(enumStr)){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }
    public static AccessType getByType(String type){
        for (AccessType accessTypeEnum : AccessType.values()) {
            // equals is called on the constant's own code, so a null argument just misses and
            // yields NotSupport.
            if (accessTypeEnum.type.equals(type)){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }
    public static AccessType getByValue(int value){
        for (AccessType accessTypeEnum : AccessType.values()) {
            // -1 matches NotSupport itself, the same result an unknown value gets.
            if (accessTypeEnum.value == value){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }
}
