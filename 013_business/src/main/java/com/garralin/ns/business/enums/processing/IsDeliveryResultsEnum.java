/*
 * Maps the yes/no result-delivery codes "1" and "2" to constants with Chinese labels.
 */
package com.garralin.ns.business.enums.processing;

public enum IsDeliveryResultsEnum {

    Yes("是", "1"),
    No("否", "2");

    public final String description;
    public final String code;

    IsDeliveryResultsEnum(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public static IsDeliveryResultsEnum getIsDeliveryResultsEnum(String code) {
        for (IsDeliveryResultsEnum typeIdEnum : IsDeliveryResultsEnum.values()) {
            if (typeIdEnum.code.equals(code)) {
                return typeIdEnum;
            }
        }
        // Any unmatched code, including null or "0", is read as Yes rather than No.
        return Yes;
    }
}
