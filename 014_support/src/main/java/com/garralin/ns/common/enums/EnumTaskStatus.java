/*
 * Task states carry numeric codes 0 to 3, stored as value, and a text type, with lookups both
 * ways. Both lookups fall back to Init instead of returning null, so an unknown stored code or
 * text reads as the initial state.
 */
package com.garralin.ns.common.enums;

import java.util.Objects;

public enum EnumTaskStatus {

    /**
    * 初始状态
    */
    Init("Init", "Init", 0),

    Running("Running", "Running", 1),

    Succeed("Succeed", "Succeed", 2),

    Failed("Failed", "Failed", 3);

    /**
     * Each constant uses the same text for description and type.
     */
    public final String description;

    public final String type;

    public final Integer value;

    EnumTaskStatus(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Objects.equals lets a null value through without error; it matches no constant and gives
     * Init, as does an unknown code such as 7.
     */
    public static EnumTaskStatus getEnumByValue(Integer value){
        for (EnumTaskStatus typeIdEnum: EnumTaskStatus.values()) {
            if (Objects.equals(typeIdEnum.value, value)){
                return typeIdEnum;
            }
        }
        return Init;
    }

    /**
     * The comparison is case-sensitive, so "running" or null gives Init.
     */
    public static EnumTaskStatus getEnumByType(String type){
        for (EnumTaskStatus typeIdEnum: EnumTaskStatus.values()) {
            if (typeIdEnum.type.equals(type)){
                return typeIdEnum;
            }
        }
        return Init;
    }
}
