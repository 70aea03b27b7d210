/*
 * Active application (0) or passive submission (1), each holding description, type label and
 * integer code, and looked up from a stored integer through getEnumByValue.
 */
package com.garralin.ns.share.constant;

/**
 * 申请方式(主动/被动)
 */
public enum EnumConcurrentTaskType {

    Initiative("主动申请", "主动申请", 0),
    Passive("被动提交", "被动提交", 1);

    public String description;
    public String type;
    public int value;

    EnumConcurrentTaskType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Unmatched codes fall back to Passive, the code-1 constant, so getEnumByValue(7) and
     * getEnumByValue(1) both return Passive.
     */
    public static EnumConcurrentTaskType getEnumByValue(int type) {
        for (EnumConcurrentTaskType typeIdEnum : EnumConcurrentTaskType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumConcurrentTaskType.Passive;
    }
}
