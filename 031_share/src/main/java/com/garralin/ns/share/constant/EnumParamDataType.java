/*
 * Parameter value types STRING, INT, DOUBLE and DATE, numbered 0 to 3, whose description and type
 * repeat the constant name; getEnumByValue maps a stored code to a type.
 */
package com.garralin.ns.share.constant;

public enum EnumParamDataType {

    STRING("STRING", "STRING", 0),
    INT("INT", "INT", 1),
    DOUBLE("DOUBLE", "DOUBLE", 2),
    DATE("DATE", "DATE", 3);

    public String description;
    public String type;
    public int value;

    EnumParamDataType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Codes outside 0 to 3 fall back to STRING, so getEnumByValue(4) returns STRING.
     */
    public static EnumParamDataType getEnumByValue(int type) {
        for (EnumParamDataType typeIdEnum : EnumParamDataType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumParamDataType.STRING;
    }
}
