/*
 * Two lifecycle categories with codes "0" and "1", each with a description and reachable from its
 * code.
 */
package com.garralin.ns.business.enums.matter;

public enum LifeConcernEnum {

    Personal("个人生命周期", "0"),
    Company("企业生命周期", "1");
    public final String description;
    public final String code;

    LifeConcernEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Only "1" yields Company; every other value, null included, yields Personal.
     */
    public static LifeConcernEnum getLifeConcernEnum(String code) {
        for (LifeConcernEnum typeIdEnum : LifeConcernEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return Personal;
    }

}
