/*
 * Maps the sex codes "1", "2" and "0" to male, female and unknown constants with Chinese labels.
 */
package com.garralin.ns.business.enums.processing;

public enum SexEnum {

    Male("男","1"),
    Female("女","2"),
    Unknown("未知","0");

    public final String description;
    public final String code;

    SexEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static SexEnum getSexEnum(String code) {
        for (SexEnum typeIdEnum : SexEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // An unmatched or null code yields Male, not Unknown.
        return Male;
    }
}
