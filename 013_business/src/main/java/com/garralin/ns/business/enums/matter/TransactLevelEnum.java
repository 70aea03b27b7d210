/*
 * Handling standard levels, where the code rises as the level number falls: Fourth is "0" and
 * First is "3".
 */
package com.garralin.ns.business.enums.matter;

public enum TransactLevelEnum {
    Fourth("四级标准","0"),
    Third("三级标准","1"),
    Second("二级标准","2"),
    First("一级标准","3");

    public final String description;
    public final String code;

    TransactLevelEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Unknown or null codes return Fourth, whose code is "0".
     */
    public static TransactLevelEnum getTransactLevelEnum(String code) {
        for (TransactLevelEnum typeIdEnum : TransactLevelEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Fourth;
    }

}
