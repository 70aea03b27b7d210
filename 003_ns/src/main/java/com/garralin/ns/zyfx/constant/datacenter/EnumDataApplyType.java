/*
 * Pairs the two data-apply directions with integer codes and resolves a code back to its constant
 * by linear search.
 */
package com.garralin.ns.zyfx.constant.datacenter;

public enum EnumDataApplyType {

    Initiative("主动申请", "主动申请", 0),
    Passive("被动接收", "被动接收", 1);

    public String description;
    public String type;
    public int value;

    EnumDataApplyType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Any code other than 0 or 1, such as -1, resolves to Passive, never null.
     */
    public static EnumDataApplyType getEnumByValue(int type) {
        for (EnumDataApplyType typeIdEnum : EnumDataApplyType.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        return Passive;
    }
}
