/*
 * Maps a status string, "1" or "0", to one of two constants, each carrying a description, a type
 * name and that string.
 */
package com.garralin.ns.business.enums;

public enum CommonStatusEnum {

    Enabled("可用", "enabled", "1"),
    Disable("不可用", "disable", "0");


    /**
     * 描述
     */
    public final String description;
    public final String type;
    public final String value;

    CommonStatusEnum(String description, String type, String value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static CommonStatusEnum getCommonStatusEnum(String value) {

        for (CommonStatusEnum typeIdEnum : CommonStatusEnum.values()) {
            // The constant's value is never null, so a null argument makes equals return false
            // instead of throwing.
            if (typeIdEnum.value.equals(value)) {
                return typeIdEnum;
            }
        }
        // Any other string, including null, falls back to Enabled, so an unknown code reads as
        // enabled.
        return CommonStatusEnum.Enabled;
    }

}
