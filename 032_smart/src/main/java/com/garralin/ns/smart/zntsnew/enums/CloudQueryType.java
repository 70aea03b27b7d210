/*
 * Two cloud query levels; unlike CloudQueryGroup, type holds the label and value holds the numeric
 * code.
 */
package com.garralin.ns.smart.zntsnew.enums;

/**
 * 类 描 述：云检查类型
 */
public enum CloudQueryType {
    SJ("省级云查询",2),
    GJ("国家云查询",1),
    ;
    public String type;

    public Integer value;

    CloudQueryType(String type, Integer value){
        this.type = type;
        this.value = value;
    }
}
