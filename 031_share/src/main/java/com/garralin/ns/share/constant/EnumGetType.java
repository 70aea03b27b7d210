/*
 * Ways of obtaining data, offline copy (0) or online download (1), each with description, type
 * label and integer code.
 */
package com.garralin.ns.share.constant;

public enum EnumGetType {

    Copy("线下拷贝", "线下拷贝", 0),
    Download("线上下载", "线上下载", 1);

    public String description;
    public String type;
    public int value;

    EnumGetType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * Any code except 1, for example -1 or 2, yields Copy.
     */
    public static EnumGetType getEnumByValue(int type) {
        for (EnumGetType typeIdEnum : EnumGetType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumGetType.Copy;
    }
}
