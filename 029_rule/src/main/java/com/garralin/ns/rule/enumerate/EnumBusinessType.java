/*
 * Lists the four business categories, each with a description, a short code and an integer from 1
 * to 4, and resolves an integer back to its constant.
 */
package com.garralin.ns.rule.enumerate;

/**
 * 业务类型枚举
 */
public enum EnumBusinessType {

    /**
     * 枚举值
     */
    ReviewAndApprove("审核审批", "shsp", 1)
    , InspectionAndSupervision("检测监管", "jcjg", 2)
    , SuperviseLawEnforcement("监督执法", "jdzf", 3)
    , ComprehensiveOffice("综合办公", "zhbg", 4)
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


    EnumBusinessType(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }


    /**
     * 返回枚举值的解析值
     * @param value  枚举值
     * @return
     */
    public static EnumBusinessType getEnumBusiness(Integer value){
        for (EnumBusinessType enumBusinessType : values()) {
            if(enumBusinessType.value.equals(value)){
                return enumBusinessType;
            }
        }
        // A value outside 1 to 4, or null, falls back to ReviewAndApprove instead of null.
        return ReviewAndApprove;
    }
}
