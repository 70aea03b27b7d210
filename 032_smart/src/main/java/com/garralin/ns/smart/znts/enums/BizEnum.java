/*
 * Four business sources, each pairing a display label with an integer value from 1 to 4.
 */
package com.garralin.ns.smart.znts.enums;

public enum  BizEnum {
    GJ("国家级",1),
    SJ("省级",2),
    HN("湖南的在线举证平台",3),
    GEOSERVER("图审引擎服务",4);

    public String name;
    public Integer value;

    BizEnum(String name,Integer value) {
        this.name = name;
        this.value = value;
    }
}
