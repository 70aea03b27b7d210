/*
 * Two query levels, each with an integer type of 0 or 1 and a readable description.
 */
package com.garralin.ns.smart.znts.enums;

public enum CloudTypeEnum {
    GJ_CLOUD(0,"国家级云查询"),
    SJ_CLOUD(1,"省级云查询");
    public final Integer type;
    public final String des;

    CloudTypeEnum(Integer type, String des) {
        this.type = type;
        this.des = des;
    }
}
