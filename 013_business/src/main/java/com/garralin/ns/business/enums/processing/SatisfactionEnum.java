/*
 * Maps satisfaction ratings "1" (very dissatisfied) through "5" (very satisfied) to constants
 * declared in ascending order, so ordinal() equals the code minus one.
 */
package com.garralin.ns.business.enums.processing;

public enum SatisfactionEnum {

    HenBuManYi("很不满意","1"),
    BuManYi("不满意","2"),
    JiBenManYi("基本满意","3"),
    ManYi("满意","4"),
    FeiChangManYi("非常满意","5"),
    ;

    public final String description;
    public final String code;

    SatisfactionEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static SatisfactionEnum getSatisfactionEnum(String code) {
        for (SatisfactionEnum typeIdEnum : SatisfactionEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Unmatched codes, including null, count as the highest rating.
        return FeiChangManYi;
    }
}
