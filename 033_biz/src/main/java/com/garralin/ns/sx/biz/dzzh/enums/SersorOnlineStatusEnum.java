/*
 * Maps offline and online to the integer codes 0 and 1, which equal their ordinals in declaration
 * order; display() returns the Chinese name, while value() and getCode() return the code.
 */
package com.garralin.ns.sx.biz.dzzh.enums;

public enum SersorOnlineStatusEnum {
    离线(0),
    在线(1);
    private Integer code;

    SersorOnlineStatusEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public String display() {
        return this.name();
    }
    public Integer value() {
        return this.code;
    }
}
