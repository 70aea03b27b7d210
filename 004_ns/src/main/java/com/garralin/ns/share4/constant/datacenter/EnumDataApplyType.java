/*
 * Pairs each kind of data application with a display label, a type string and the integer code
 * stored for it, and turns a stored code back into its constant.
 */
package com.garralin.ns.share4.constant.datacenter;

public enum EnumDataApplyType {
    Initiative("主动申请","主动申请",0), Passive("被动接收","被动接收",1);

    public String description;
    public String type;
    public int value;


    EnumDataApplyType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumDataApplyType getEnumByValue(int type) {
        for (EnumDataApplyType typeIdEnum : values()) {
            if (typeIdEnum.value==type) {
                return typeIdEnum;
            }
        }
        // Unmatched codes, e.g. 7, yield Passive and never null.
        return EnumDataApplyType.Passive;
    }
}
