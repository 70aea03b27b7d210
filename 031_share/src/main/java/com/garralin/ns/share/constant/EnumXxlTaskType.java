/*
 * Task kinds, data extraction (1) and online statistics (2), each with description, string key and
 * Integer code; two overloads of getEnumByValue resolve either the code or the key.
 */
package com.garralin.ns.share.constant;

public enum EnumXxlTaskType {

    DataExtraction("数据提取", "dataExtraction", 1),
    OnlineStatistics("在线统计", "onlineStatistics", 2);

    public final String description;
    public final String type;
    public final Integer value;

    EnumXxlTaskType(String description, String type, Integer value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Integer equals comparison; an unmatched code such as 0 returns DataExtraction.
     */
    public static EnumXxlTaskType getEnumByValue(Integer value) {
        for (EnumXxlTaskType typeIdEnum : EnumXxlTaskType.values()) {
            if(typeIdEnum.value.equals(value)){
                return typeIdEnum;
            }
        }
        return EnumXxlTaskType.DataExtraction;
    }

    /**
     * Case-sensitive key match; "dataExtraction" and any unknown key both give DataExtraction. A
     * literal null argument needs a cast, since both overloads accept it.
     */
    public static EnumXxlTaskType getEnumByValue(String type) {
        for (EnumXxlTaskType typeIdEnum : EnumXxlTaskType.values()) {
            if(typeIdEnum.type.equals(type)){
                return typeIdEnum;
            }
        }
        return EnumXxlTaskType.DataExtraction;
    }
}
