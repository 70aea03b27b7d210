/*
 * Models whether a template is enabled as No (0) or Yes (1), with a lookup from the stored
 * integer.
 */
package com.garralin.ns.zyfx.constant.submitcenter;

public enum  EnumConcurrentTemplateStatus {
    No("未启用", "未启用",0),
    Yes("启用", "启用",1);
    public String description;
    public String type;
    public int value;

    EnumConcurrentTemplateStatus(String description, String type ,int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Only 1 yields Yes, so an unknown code leaves the template treated as not enabled.
     */
    public static EnumConcurrentTemplateStatus getEnumByValue(int type){
        for (EnumConcurrentTemplateStatus typeIdEnum : EnumConcurrentTemplateStatus.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return No;
    }
}
