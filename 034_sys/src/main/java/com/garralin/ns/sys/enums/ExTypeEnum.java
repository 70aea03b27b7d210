/*
 * Enumerates the user-account systems, each with a display name, a numeric code and a short tag;
 * getInfo maps a code to its display name.
 */
package com.garralin.ns.sys.enums;

/**
 * 用户体系
 */
public enum ExTypeEnum {
    SYS("系统",0,"native"),
    AWS("炎黄盈动",1,"aws"),
    UIS("UIS",2,"uis"),
    SSO("SSO",2,"sso"),
    ;
    public final String name;
    public final Integer value;
    public final String desc;

    ExTypeEnum(String name,Integer value,String desc) {
        this.name =name;
        this.value=value;
        this.desc=desc;
    }

    public static String getInfo(Integer value) {
        for(ExTypeEnum exTypeEnum : values()) {
            // UIS and SSO both use code 2, so code 2 always returns "UIS", the earlier constant;
            // unknown or null codes fall through to the message below.
            if(exTypeEnum.value.equals(value)) {
                return exTypeEnum.name;
            }
        }
        return "配置的用户体系不标准！！!";
    }
}
