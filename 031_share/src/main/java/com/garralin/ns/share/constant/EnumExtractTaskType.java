/*
 * Extract task data kinds (vector, image, file, tile), each with two integer codes: value counts
 * from 0 and values from 1, so values always equals value plus one; two lookups map either code
 * back.
 */
package com.garralin.ns.share.constant;

public enum EnumExtractTaskType {

    Vector("矢量数据", "vector", 0, 1),
    Image("影像数据", "image", 1, 2),
    File("文件数据", "file", 2, 3),
    Tile("瓦片数据", "tile", 3, 4);

    public final String description;
    public final String type;
    public final Integer value;
    public final Integer values;

    EnumExtractTaskType(String description, String type, Integer value,Integer values) {
        this.description = description;
        this.type = type;
        this.value = value;
        this.values = values;
    }

    /**
     * Compares Integer objects with equals, so a null argument matches nothing and returns Vector;
     * getEnumByValue(1) gives Image.
     */
    public static EnumExtractTaskType getEnumByValue(Integer type) {
        for (EnumExtractTaskType typeIdEnum : EnumExtractTaskType.values()) {
            if(typeIdEnum.value.equals(type)){
                return typeIdEnum;
            }
        }
        return EnumExtractTaskType.Vector;
    }
    /**
     * Same scan over the one-based values field: getEnumByValues(1) gives Vector, and
     * getEnumByValues(0) also gives Vector through the fallback.
     */
    public static EnumExtractTaskType getEnumByValues(Integer types) {
        for (EnumExtractTaskType typeIdEnum : EnumExtractTaskType.values()) {
            if(typeIdEnum.values.equals(types)){
                return typeIdEnum;
            }
        }
        return EnumExtractTaskType.Vector;
    }
}
