/*
 * Maps an integer authorized-party code to user (0), department (1) or application (2);
 * getEnumByValue scans the declared constants for the first matching value.
 */
package com.garralin.ns.share.constant.auth;

public enum EnumAuthorizerType {

    USER("用户","用户",0),
    DEPARTMENT("部门","部门",1),
    APPLICATION("应用","应用",2);

    public String description;
    public String type;
    public int value;

    EnumAuthorizerType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * 通过id获得枚举对象，未匹配时返回用户
     * @param type 类型id
     * @return 授权对象类型枚举对象
     */
    public static EnumAuthorizerType getEnumByValue(int type) {
        for (EnumAuthorizerType typeIdEnum : EnumAuthorizerType.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // Unmatched codes such as 7 become USER, so values must stay unique for the scan to be
        // unambiguous.
        return EnumAuthorizerType.USER;
    }
}
