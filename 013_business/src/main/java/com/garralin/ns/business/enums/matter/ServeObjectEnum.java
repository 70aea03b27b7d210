/*
 * Types of service recipient keyed by codes "1" to "6" and "9", each with a description and a
 * lookup from code.
 */
package com.garralin.ns.business.enums.matter;

public enum ServeObjectEnum {
    NaturalPerson("自然人", "1"),
    EnterpriseLegalPerson("企业法人", "2"),
    PublicLegalPerson("事业法人", "3"),
    SocialOrganizationLegalPerson("社会组织法人", "4"),
    UnincorporatedEnterprise("非法人企业", "5"),
    Executive("行政机关", "6"),
    Other("其他组织", "9");

    public final String description;
    public final String code;

    ServeObjectEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * The code sequence jumps from "6" to "9", so "7" or "8" match nothing and return
     * NaturalPerson, as does null.
     */
    public static ServeObjectEnum getServeObjectEnum(String code) {
        for (ServeObjectEnum typeIdEnum : ServeObjectEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return NaturalPerson;
    }
}
