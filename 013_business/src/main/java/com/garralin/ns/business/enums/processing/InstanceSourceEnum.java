/*
 * Maps instance-source codes "1" and "2" to the integration and online-application constants, each
 * with a Chinese label.
 */
package com.garralin.ns.business.enums.processing;

public enum InstanceSourceEnum {

    Integration("一体化", "1"),
    OnlineHall("网上申请",  "2");

    public final String description;
    public final String code;

    InstanceSourceEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static InstanceSourceEnum getInstanceSourceEnum(String code) {
        for (InstanceSourceEnum typeIdEnum : InstanceSourceEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Any other code, including null, is treated as an online application.
        return OnlineHall;
    }
}
