/*
 * Enabled status with No as code 0 and Yes as code 1, each with description and type label;
 * getEnumByValue maps a stored integer back to a status constant.
 */
package com.garralin.ns.share.constant;

public enum EnumConcurrentTemplateStatus {

    No("未启用", "未启用", 0),
    Yes("启用", "启用", 1);

    public String description;
    public String type;
    public int value;

    EnumConcurrentTemplateStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Anything other than 1 ends as No: codes 0, 2 and -1 all return No, so only an exact 1 reads
     * as Yes.
     */
    public static EnumConcurrentTemplateStatus getEnumByValue(int type) {
        for (EnumConcurrentTemplateStatus typeIdEnum : EnumConcurrentTemplateStatus.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumConcurrentTemplateStatus.No;
    }
}
