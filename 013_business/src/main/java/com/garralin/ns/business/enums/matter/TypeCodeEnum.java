/*
 * Matter type codes: two-digit "01" to "10" for the kinds of administrative power and "20" for
 * public service, each with a description and a lookup from code.
 */
package com.garralin.ns.business.enums.matter;

public enum TypeCodeEnum {
    AdministrativeLicensing("行政许可","01"),
    AdministrativePunishment("行政处罚","02"),
    AdministrativeForce("行政强制","03"),
    AdministrativeCollect("行政征收","04"),
    AdministrativePayment("行政给付","05"),
    AdministrativeCheck("行政检查","06"),
    AdministrativeConfirm("行政确认","07"),
    AdministrativeAward("行政奖励","08"),
    AdministrativeRuling("行政裁决","09"),
    OtherAdministrativePower("其他行政权利","10"),
    PublicService("公共服务","20");
    public final String description;
    public final String code;

    TypeCodeEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    /**
     * The match is exact on the padded string, so "1" finds nothing and falls back to
     * AdministrativeLicensing, while "01" finds it directly; either way the result is the same
     * constant.
     */
    public static TypeCodeEnum getTypeCodeEnum(String code) {
        for (TypeCodeEnum typeIdEnum : TypeCodeEnum.values())
        {
            if (typeIdEnum.code.equals(code))
            {
                return typeIdEnum;
            }
        }
        return AdministrativeLicensing;
    }

}
