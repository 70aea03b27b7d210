/*
 * Holds the disabled and enabled template states with labels and codes 0 and 1, and converts a
 * stored code back to a state.
 */
package com.garralin.ns.share4.constant.submitcenter;

public enum EnumConcurrentTemplateStatus {
    No("未启用","未启用",0), Yes("启用","启用",1);

    public String description;
    public String type;
    public int value;


    EnumConcurrentTemplateStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumConcurrentTemplateStatus getEnumByValue(int type) {
        for (EnumConcurrentTemplateStatus typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Any code other than 1, e.g. 0, 2 or -1, yields No.
        return EnumConcurrentTemplateStatus.No;
    }
}
