/*
 * Maps the single-letter operation codes I, U and D to insert, update and delete constants with
 * Chinese labels.
 */
package com.garralin.ns.business.enums.processing;

public enum InstanceOperationEnum {

    Insert("插入", "I"),
    Update("更新",  "U"),
    Delete("删除",  "D");

    public final String description;
    public final String code;

    InstanceOperationEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    /**
     * Matching is exact and case-sensitive, so "i" or null does not match and falls through to
     * Insert below.
     */
    public static InstanceOperationEnum getBizInstanceDataOperationEnum(String code) {
        for (InstanceOperationEnum typeIdEnum : InstanceOperationEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        return Insert;
    }
}
