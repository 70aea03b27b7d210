/*
 * Request methods POST (0) and GET (1), with description and type both equal to the method name,
 * plus an integer code.
 */
package com.garralin.ns.share.constant;

public enum EnumRequestMethod {

    POST("POST", "POST", 0),
    GET("GET", "GET", 1);

    public String description;
    public String type;
    public int value;

    EnumRequestMethod(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Codes other than 1 map to POST; getEnumByValue(2) returns POST, never null.
     */
    public static EnumRequestMethod getEnumByValue(int type) {
        for (EnumRequestMethod typeIdEnum : EnumRequestMethod.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumRequestMethod.POST;
    }
}
