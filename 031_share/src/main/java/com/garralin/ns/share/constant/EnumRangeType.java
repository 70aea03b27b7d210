/*
 * Range formats, Wkt (0) or Region (1), each with description, type label and integer code.
 */
package com.garralin.ns.share.constant;

public enum EnumRangeType {

    Wkt("Wkt", "Wkt", 0),
    Region("Region", "Region", 1);

    public String description;
    public String type;
    public int value;

    EnumRangeType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Any unmatched code such as 2 or -1 falls back to Region, the code-1 constant, not to the
     * code-0 Wkt.
     */
    public static EnumRangeType getEnumByValue(int type){
        for (EnumRangeType typeIdEnum : EnumRangeType.values()) {
            if(typeIdEnum.value == type){
               return typeIdEnum;
            }
        }
        return EnumRangeType.Region;
    }
}
