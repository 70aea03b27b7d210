/*
 * Maps applicant-type string codes "1" to "6" and "9" to constants with Chinese labels, found by
 * exact string match.
 */
package com.garralin.ns.business.enums.processing;

public enum ApplyTypeEnum {

    NaturalPerson("自然人", "1"),
    EnterpriseLegalPerson("企业法人", "2"),
    PublicLegalPerson("事业法人", "3"),
    SocialOrganizationLegalPerson("社会组织法人", "4"),
    UnincorporatedEnterprise("非法人企业","5"),
    Executive("行政机关","6"),
    Other("其他组织","9")
    ;

    public final String description;
    public final String code;

    ApplyTypeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static ApplyTypeEnum getApplyTypeEnum(String code) {
        for (ApplyTypeEnum typeIdEnum : ApplyTypeEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // An unknown or null code, such as "7", resolves to NaturalPerson, so it cannot be told
        // apart from a real "1".
        return NaturalPerson;
    }
}
