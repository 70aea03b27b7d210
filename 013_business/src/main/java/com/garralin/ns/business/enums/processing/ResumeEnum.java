/*
 * Separates approval-extension cases, code "1", from all other situations, code "2".
 */
package com.garralin.ns.business.enums.processing;

public enum ResumeEnum {

    YanChangShenPi("延长审批", "1"),
    Other("除延长审批外的其他情况",  "2");

    public final String description;
    public final String code;

    ResumeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static ResumeEnum getResumeEnum(String code) {
        for (ResumeEnum typeIdEnum : ResumeEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Unknown or null codes resolve to YanChangShenPi, code "1".
        return YanChangShenPi;
    }
}
