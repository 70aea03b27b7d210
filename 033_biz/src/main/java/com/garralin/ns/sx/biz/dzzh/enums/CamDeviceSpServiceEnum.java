/*
 * Lists two camera device services, each with a code and a prefix; code and prefix match for 地灾摄像头
 * but differ for 山西省铁塔 ("sxtt" versus "sx"), so callers must use the getter they actually need.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

public enum CamDeviceSpServiceEnum {
    地灾摄像头("dz","dz"),
    山西省铁塔("sxtt","sx"),
    ;
    private String code;

    private String prefix;
    CamDeviceSpServiceEnum(String code, String prefix) {
        this.code = code;
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCode() {
        return code;
    }

    public String display() {
        return this.name();
    }
    public String value() {
        return this.code;
    }
}
