/*
 * Defines the three rule kinds, each with a description, a short code and an integer value from 1
 * to 3, plus a lookup from integer to constant that scans in declaration order.
 */
package com.garralin.ns.rule.enumerate;

/**
 * 规则类型枚举
 */
public enum EnumRuleType {

    /**
     * 枚举值
     */
    Forbid("禁止性", "jzx", 1)
    , Point("提示性", "tsx", 2)
    , NonQuantitative("非量化规则", "flh", 3)
    ;

    /**
     * the prop description
     */
    public String description;
    /**
     * the prop type
     */
    public String type;
    /**
     * the prop value
     */
    public Integer value;


    EnumRuleType(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }


    /**
     * 返回枚举值的解析值
     * @param value  枚举值
     * @return
     */
    public static EnumRuleType getRuleType(Integer value){
        for (EnumRuleType enumRuleType : values()) {
            if(enumRuleType.value.equals(value)){
                return enumRuleType;
            }
        }
        // Unknown or null values default to Forbid, so a caller cannot tell an unmatched value
        // from a real 1.
        return Forbid;
    }
}
