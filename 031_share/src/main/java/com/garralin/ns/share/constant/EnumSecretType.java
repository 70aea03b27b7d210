/*
 * Classification levels whose codes rise from 1 for Public to 4 for TopSecret in declaration
 * order, each with description, type label and integer code.
 */
package com.garralin.ns.share.constant;

public enum EnumSecretType {

    Public("公开", "公开", 1),
    Secret("秘密", "秘密", 2),
    Confidential("机密", "机密", 3),
    TopSecret("绝密", "绝密", 4);

    public String description;
    public String type;
    public int value;

    EnumSecretType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * No constant has code 0; 0, 5 or any other unmatched code returns Public, the code-1 level.
     */
    public static EnumSecretType getEnumByValue(int type) {
        for (EnumSecretType typeIdEnum : EnumSecretType.values()) {
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        return EnumSecretType.Public;
    }
}
