/*
 * Maps area-unit codes "1" to "3" to their display labels and back, each lookup scanning all three
 * constants and returning null when nothing matches.
 */
package com.garralin.ns.smart.fzxz.enums;

public enum EnumAreaUnit {
    squareMeter("1", "平方米"),
    mu("2", "亩"),
    hectare("3", "公顷");

    private String type;
    private String value;

    EnumAreaUnit(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public static String getValue(String type) {
        for (EnumAreaUnit value : EnumAreaUnit.values()) {
            // The call is made on the constant's own code, so a null argument matches nothing and
            // yields null instead of throwing.
            if (value.type.equals(type))
                return value.value;
        }
        return null;
    }

    public static String getType(String value) {
        for (EnumAreaUnit enumAreaUnit : EnumAreaUnit.values()) {
            if (enumAreaUnit.value.equals(value)) {
                return enumAreaUnit.type;
            }
        }
        return null;
    }
}
