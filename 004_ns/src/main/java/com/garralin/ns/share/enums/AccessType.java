/*
 * Maps access kinds (user, department, application) to a display description, a short type code
 * and a numeric index. Its three lookups each scan the constants in declaration order and fall
 * back to NotSupport when nothing matches.
 */
package com.garralin.ns.share.enums;

/**
 * @Description:存取类型，索引
 */
public enum AccessType {

    /**不支持*/
    NotSupport("不支持", "WZ", -1),

    /**用户*/
    USER("用户", "YH", 0),

    DEPARTMENT("部门", "BM", 1),

    APPLICATION("应用", "YY", 2);

    public String description;

    public String type;

    public Integer value;

    AccessType( String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Matches the constant name case-sensitively, so "USER" gives USER but "user" gives
     * NotSupport.
     */
    public static AccessType getByEnumStr(String enumStr){
        for (AccessType accessTypeEnum: AccessType.values()) {
            if (accessTypeEnum.toString().equals(enumStr)){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    public static AccessType getByType(String type){
        for (AccessType accessTypeEnum: AccessType.values()) {
            if (accessTypeEnum.type.equals(type)){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * The Integer field unboxes for the comparison, so getByValue(2) gives APPLICATION.
     */
    public static AccessType getByValue(int value){
        for (AccessType accessTypeEnum: AccessType.values()) {
            if (accessTypeEnum.value == value){
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }
}
