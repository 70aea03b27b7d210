/*
 * Maps each kind of business operation to a description, a string code and an integer value, and
 * resolves either key back to its constant. Both lookups scan values() in declaration order and
 * fall back to NewBusiness when nothing matches, so callers never receive null.
 */
package com.garralin.ns.rule.enumerate;

/**
 * 业务操作枚举
 */
public enum EnumBusinessOperateType {

    /**
     * 枚举值
     */
    NewBusiness("新建业务", "newBusiness", 1)
    , UpdateBusiness("编辑业务信息", "updateBusiness", 2)
    , DeleteBusiness("删除业务", "deleteBusiness", 3)
    , NewRule("新建规则项", "newRule", 4)
    , UpdateRule("编辑规则项", "updateRule", 5)
    , DeleteRule("删除规则项", "deleteRule", 6)
    , EnableRule("启用规则项", "enableRule", 7)
    , DisEnableRule("停用规则项", "disEnableRule", 8)
    , copyToOtherBusiness("复制规则到其他业务", "copyToOtherBusiness", 9)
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


    /**
     * Each constant stores its Chinese description, its camel-case type code and its integer
     * value, numbered 1 to 9 in declaration order.
     */
    EnumBusinessOperateType(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }


    /**
     * 返回枚举值的解析值
     * @param value  枚举值
     * @return
     */
    public static EnumBusinessOperateType getEnumBusinessOperateType(Integer value){
        for (EnumBusinessOperateType enumBusinessOperateType : values()) {
            if(enumBusinessOperateType.value.equals(value)){
                return enumBusinessOperateType;
            }
        }
        // Any unmatched number, including null, yields NewBusiness; for example 10 returns
        // NewBusiness rather than failing.
        return NewBusiness;
    }

    public static EnumBusinessOperateType getEnumBusinessOperateType(String type){
        for (EnumBusinessOperateType enumBusinessOperateType : values()) {
            // String.equals is case-sensitive, so "UpdateRule" does not match "updateRule" and
            // falls through to NewBusiness.
            if(enumBusinessOperateType.type.equals(type)){
                return enumBusinessOperateType;
            }
        }
        return NewBusiness;
    }
}
