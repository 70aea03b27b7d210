/*
 * Maps the Chinese offline and online constants to the codes "off" and "on"; display() returns the
 * constant name, while value() and getCode() both return the code.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

public enum CamDeviceOnlineEnum {
    离线("off"),
    在线("on");
    private String code;

    CamDeviceOnlineEnum(String code) {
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
