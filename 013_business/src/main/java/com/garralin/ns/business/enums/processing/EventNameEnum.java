/*
 * Maps process event codes "1", "2" and "9" to pass, return and other constants, each with a
 * Chinese label.
 */
package com.garralin.ns.business.enums.processing;

public enum EventNameEnum {

    Pass("通过", "1"),
    Back("退回",  "2"),
    Other("其他",  "9");

    public final String description;
    public final String code;

    EventNameEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static EventNameEnum getEventNameEnum(String code) {
        for (EventNameEnum typeIdEnum : EventNameEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Unmatched or null codes default to Pass.
        return Pass;
    }
}
