/*
 * Names the two moments at which an operation log is captured relative to the business code, with
 * integer values 1 and 2 and a lookup from integer to constant.
 */
package com.garralin.ns.rule.enumerate;

/**
 * 日志识别方式：1：业务代码执行前， 2：业务代码执行后
 */
public enum EnumOpLogCutInType {

     /**
     * 枚举值
     */
    Before("业务代码执行前", "before", 1)
    , After("业务代码执行后", "after", 2)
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


    EnumOpLogCutInType(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }


    /**
     * 返回枚举值的解析值
     * @param value  枚举值
     * @return
     */
    public static EnumOpLogCutInType getEnumOpLogCutInType(Integer value){
        for (EnumOpLogCutInType enumOpLogCutInType : values()) {
            if(enumOpLogCutInType.value.equals(value)){
                return enumOpLogCutInType;
            }
        }
        // Any value other than 2, including null or 0, resolves to Before.
        return Before;
    }
}
