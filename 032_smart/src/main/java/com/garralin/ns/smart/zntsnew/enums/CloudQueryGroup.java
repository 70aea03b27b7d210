/*
 * Two cloud-check rule groups, each with a short code in type and a display label in value.
 */
package com.garralin.ns.smart.zntsnew.enums;

/**
 * 类 描 述：云检查规则组类型
 */
public enum CloudQueryGroup {
    ZY("zy","专业图审"),
    TY("ty","通用图审"),
    ;
    public String type;

    public String value;

    CloudQueryGroup(String type,String value){
        this.type = type;
        this.value = value;
    }
}
