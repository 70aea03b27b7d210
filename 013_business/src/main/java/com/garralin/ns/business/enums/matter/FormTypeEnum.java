/*
 * Form presentation types under codes "1" to "3", each with a description, plus a lookup by code.
 */
package com.garralin.ns.business.enums.matter;

public enum FormTypeEnum {

    Insert("嵌入", "1"),
    Jump("跳转", "2"),
    Common("通用", "3");
    public final String description;
    public final String code;

    FormTypeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Linear scan over the three constants; a missing or unknown code returns Insert, which cannot
     * be told apart from a real "1".
     */
    public static FormTypeEnum getFormTypeEnum(String code) {
        for (FormTypeEnum typeIdEnum : FormTypeEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Insert;
    }

}
