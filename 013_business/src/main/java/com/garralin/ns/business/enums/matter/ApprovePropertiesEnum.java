/*
 * Maps the two approval-property codes "0" and "1" to constants, each carrying a display
 * description; the lookup by code falls back to AdministrativePower.
 */
package com.garralin.ns.business.enums.matter;

public enum ApprovePropertiesEnum {

    AdministrativePower("行政权力事项", "0"),
    PublicService("公共服务事项", "1");
    public final String description;
    public final String code;

    ApprovePropertiesEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }


    /**
     * Codes are compared exactly, so null or an unknown value such as "2" returns
     * AdministrativePower, the same as "0".
     */
    public static ApprovePropertiesEnum getApprovePropertiesEnum(String code) {
        for (ApprovePropertiesEnum typeIdEnum : ApprovePropertiesEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return AdministrativePower;
    }

}
