/*
 * Pairs the offline and online submission modes with labels and codes 0 and 1, and resolves a
 * stored code back to its mode.
 */
package com.garralin.ns.share4.constant.submitcenter;

public enum  EnumConcurrentTaskMode {
    Offline("线下汇交","线下汇交",0), Online("线上汇交","线上汇交",1);

    public String description;
    public String type;
    public int value;


    EnumConcurrentTaskMode(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumConcurrentTaskMode getEnumByValue(int type) {
        for (EnumConcurrentTaskMode typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Any other code, e.g. 2, yields Offline instead of null.
        return EnumConcurrentTaskMode.Offline;
    }
}
