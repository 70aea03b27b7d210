/*
 * Maps handling-type codes "1" (immediate) and "2" (promised) to constants carrying Chinese
 * labels.
 */
package com.garralin.ns.business.enums.processing;

public enum TransTypeEnum {

    Immediately("即办件","1"),
    Promise("承诺件","2"),

    ;

    public final String description;
    public final String code;

    TransTypeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static TransTypeEnum getTransTypeEnum(String code) {
        for (TransTypeEnum typeIdEnum : TransTypeEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Unmatched or null codes default to Immediately.
        return Immediately;
    }
}
