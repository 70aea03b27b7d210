/*
 * Maps submission-state codes "1" (not submitted) and "2" (submitted) to constants with Chinese
 * labels.
 */
package com.garralin.ns.business.enums.processing;

public enum SubmitStateEnum {

    Not("未提交","1"),
    Yes("已提交","2"),

    ;

    public final String description;
    public final String code;

    SubmitStateEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static SubmitStateEnum getSubmitStateEnum(String code) {
        for (SubmitStateEnum typeIdEnum : SubmitStateEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Any other code, including null, is treated as not submitted.
        return Not;
    }
}
