/*
 * Maps the Chinese valid and invalid constants to the codes "valid" and "invalid"; display()
 * returns the constant name, while value() and getCode() both return the code.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

public enum CamCameraStatusValidEnum {
    有效("valid"),
    无效("invalid"),
    ;
    private String code;

    CamCameraStatusValidEnum(String code) {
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
