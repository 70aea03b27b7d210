/*
 * Maps an integer authorization-way code to one of two constants, active (0) or passive (1), each
 * holding a display description and type label.
 */
package com.garralin.ns.share.constant.auth;

public enum EnumAuthorizeWay {

    Active("主动","主动",0),
    Passive("被动","被动",1);

    public String description;
    public String type;
    public int value;

    EnumAuthorizeWay(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * 通过id获得枚举对象，未匹配时返回主动
     * @param type 类型id
     * @return 授权方式枚举对象
     */
    public static EnumAuthorizeWay getEnumByValue(int type) {
        for (EnumAuthorizeWay typeIdEnum : EnumAuthorizeWay.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // Any code other than 0 or 1, for example 5, leaves the loop without a match and is read
        // as Active rather than rejected.
        return EnumAuthorizeWay.Active;
    }
}
