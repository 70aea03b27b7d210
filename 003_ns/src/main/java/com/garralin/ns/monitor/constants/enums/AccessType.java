/*
 * Access kinds, each carrying a label, a short code and a numeric value. Each lookup scans
 * `values()` in declaration order and returns NotSupport when nothing matches, so callers never
 * receive null.
 */
package com.garralin.ns.monitor.constants.enums;

public enum AccessType {

    NotSupport("不支持","WZ",-1),
    /**
     0:服务
     1:用户
     2:应用
     */
    SERVICE("服务","FW",0),
    USER("用户","YH",1),
    APPLICATION("应用","YY",2);

    public String description;
    public String type;
    public int value;

    AccessType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    /**
     * 根据枚举字符串获取枚举值
     *
     * @param enumStr：枚举字符串
     * @return ：枚举值
     */
    public static AccessType getByEnumStr(String enumStr) {
        // Compares the constant name case-sensitively, so "USER" gives USER but "user" gives
        // NotSupport.
        for (AccessType accessTypeEnum : values()) {
            if (accessTypeEnum.toString().equals(enumStr)) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * 根据枚举类型code值获取枚举值
     *
     * @param type 枚举字符串
     * @return 枚举值
     */
    public static AccessType getByType(String type) {
        for (AccessType accessTypeEnum : values()) {
            // The call is made on the constant's code, so a null argument just fails to match and
            // yields NotSupport. For example, "YY" gives APPLICATION.
            if (accessTypeEnum.type.equals(type)) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * 根据数值获取枚举值
     *
     * @param value：数值
     * @return ：枚举值
     */
    public static AccessType getByValue(int value) {
        for (AccessType accessTypeEnum : values()) {
            // An input of -1 matches NotSupport itself, so it gives the same result as an unknown
            // number.
            if (accessTypeEnum.value == value) {
                return accessTypeEnum;
            }
        }
        return NotSupport;
    }

}
