/*
 * Tells national (code 0) and provincial (code 1) cloud queries apart by integer type and a
 * display label.
 */
package com.garralin.ns.znts.enums;

public enum CloudTypeEnum {

    GJ_CLOUD(0,"国家级云查询"),SJ_CLOUD(1,"省级云查询");

    public final Integer type;
    public final String des;
    CloudTypeEnum(Integer type, String des) {
        this.type = type;
        this.des = des;
    }
}
