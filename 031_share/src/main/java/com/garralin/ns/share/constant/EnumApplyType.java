/*
 * Resource apply types, each holding a display description, a type label and an integer code;
 * getEnumByValue maps a stored code back to its constant.
 */
package com.garralin.ns.share.constant;

/**
 * 资源申请类型
 */
public enum EnumApplyType {

    HTTP("HTTP服务", "HTTP服务", 0),
    Data("实体数据", "实体数据", 1);

    public String description;
    public String type;
    public int value;

    EnumApplyType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Linear scan over values(); any code other than 0 or 1, such as 5, falls back to HTTP.
     */
    public static EnumApplyType getEnumByValue(int type) {
        for (EnumApplyType typeIdEnum : EnumApplyType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumApplyType.HTTP;
    }
}
