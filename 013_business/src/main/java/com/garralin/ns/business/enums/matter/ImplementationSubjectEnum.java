/*
 * Kinds of implementing body keyed by codes "1" to "3", with a display description per constant
 * and a lookup from code.
 */
package com.garralin.ns.business.enums.matter;

public enum ImplementationSubjectEnum {
    StatutoryAuthority("法定机关", "1"),
    AuthorizedOrganization("授权组织", "2"),
    CommissionedOrganization("受委托组织","3");

    public final String description;
    public final String code;

    ImplementationSubjectEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Exact string match, so " 1" with a space or "01" does not match, and the method returns
     * StatutoryAuthority, the first constant.
     */
    public static ImplementationSubjectEnum getImplementationSubjectEnum(String code) {
        for (ImplementationSubjectEnum typeIdEnum : ImplementationSubjectEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return StatutoryAuthority;
    }
}
