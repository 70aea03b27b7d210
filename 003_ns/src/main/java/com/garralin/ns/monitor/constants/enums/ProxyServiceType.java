/*
 * Proxy service categories, each with a label, a short code, an alias, a value of 1–4 and a second
 * number, `values`, of 4–7. The static lookups scan constants in declaration order and fall back
 * to NotSupport. The exception is getByValues, which maps one number to the other instead of
 * returning a constant.
 */
package com.garralin.ns.monitor.constants.enums;

public enum ProxyServiceType {

    NotSupport("不支持","WZ", "not",-1,-1),

    MAP("数据服务","SJ","mapService",1,4),
    ANALYS("分析服务","FX","analysService",2,5),
    COMPONENT("组件服务","ZJ","compentService",3,6),
    CLOUD("云资源服务","YUN","cloudService",4,7);

    public String description;
    public String alias;
    public String type;
    public int value;
    public int values;

    /**
     * The constructor takes the code before the alias, so in MAP "SJ" becomes `type` and
     * "mapService" becomes `alias`, whatever the field order.
     */
    ProxyServiceType(String description, String type, String alias, int value, int values) {
        this.description = description;
        this.type = type;
        this.alias = alias;
        this.value = value;
        this.values = values;
    }

    /**
     * 根据枚举字符串获取枚举值
     *
     * @param enumStr：枚举字符串
     * @return ：枚举值
     */
    public static ProxyServiceType getByEnumStr(String enumStr) {
        // Matches the constant name exactly, case-sensitively.
        for (ProxyServiceType serviceTypeEnum : values()) {
            if (serviceTypeEnum.toString().equals(enumStr)) {
                return serviceTypeEnum;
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
    public static ProxyServiceType getByType(String type) {
        // Matches the short code, for example "FX" gives ANALYS. A null input gives NotSupport.
        for (ProxyServiceType serviceTypeEnum : values()) {
            if (serviceTypeEnum.type.equals(type)) {
                return serviceTypeEnum;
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
    public static ProxyServiceType getByValue(int value) {
        // Looks only at `value`, so 4 gives CLOUD even though 4 is also MAP's `values`.
        for (ProxyServiceType serviceTypeEnum : values()) {
            if (serviceTypeEnum.value == value) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * 根据values获取对应枚举的value
     * @param values
     * @return
     */
    public static Integer getByValues(int values) {
        // Converts a `values` number to the matching `value`, for example 5 gives 2 (ANALYS) and 4
        // gives 1 (MAP). With no match it returns -1, NotSupport's `values`.
        for (ProxyServiceType serviceTypeEnum : values()) {
            if (serviceTypeEnum.values == values) {
                return serviceTypeEnum.value;
            }
        }
        return NotSupport.values;
    }

    /**
     * 根据枚举类型别名获取枚举值
     *
     * @param type 枚举字符串
     * @return 枚举值
     */
    public static ProxyServiceType getByAlias(String type) {
        // Matches the alias, for example "cloudService" gives CLOUD.
        for (ProxyServiceType serviceTypeEnum : values()) {
            if (serviceTypeEnum.alias.equals(type)) {
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

}
