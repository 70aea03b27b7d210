/*
 * Same Chinese names and codes as CamCameraStatusValidEnum, "valid" and "invalid"; display()
 * returns the name, while value() and getCode() both return the code.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

public enum StatusValidEnum {
    有效("valid"),
    无效("invalid"),
    ;
    private String code;

    StatusValidEnum(String code) {
        this.code = code;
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
