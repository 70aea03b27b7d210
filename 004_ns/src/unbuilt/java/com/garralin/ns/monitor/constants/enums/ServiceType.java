/*
 * Maps each service category to a description, a short type code, an alias and two integer codes.
 * The static lookups walk values() in declaration order, return the first match, and fall back to
 * NotSupport.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 服务类型枚举
 */
public enum ServiceType {
    NotSupport("不支持", "WZ", "not", -1, -1),
    MAP("数据服务", "SJ", "mapService", 1,4),
    ANALYS("分析服务", "FX", "analysService", 2,5),
    COMPONENT("组件服务", "ZJ", "compentService", 3,6),
    CLOUD("云资源服务", "YUN", "cloudService", 4,7);

    public String description;

    public String alias;

    public String type;

    public int value;

    public int values;

    /**
     * Arguments arrive as (description, type, alias, ...), so in MAP("数据服务", "SJ", "mapService",
     * 1, 4) type is SJ and alias is mapService.
     */
    ServiceType(String description, String type, String alias, int value, int values) {

        this.description = description;

        this.type = type;

        this.alias = alias;

        this.value = value;

        this.values = values;
    }

    public static ServiceType getByEnumStr(String enumStr) {

        for (ServiceType serviceTypeEnum : ServiceType.values()) {

            // toString() of these constants is their name, so "MAP" matches but "SJ" does not, and
            // null matches nothing.
            if (serviceTypeEnum.toString().equals(enumStr)) {

                return serviceTypeEnum;
            }
        }

        return NotSupport;
    }

    public static ServiceType getByType(String type) {

        for (ServiceType serviceTypeEnum : ServiceType.values()) {

            if (serviceTypeEnum.type.equals(type)) {

                return serviceTypeEnum;
            }
        }

        return NotSupport;
    }

    public static ServiceType getByValue(int value) {

        for (ServiceType serviceTypeEnum : ServiceType.values()) {

            if (serviceTypeEnum.value == value) {

                return serviceTypeEnum;
            }
        }

        return NotSupport;
    }

    /**
     * Translates a values code into the matching value code rather than a constant: getByValues(5)
     * finds ANALYS and returns 2, while an unknown code such as 9 returns -1 from NotSupport.
     */
    public static Integer getByValues(int values) {

        for (ServiceType serviceTypeEnum : ServiceType.values()) {

            if (serviceTypeEnum.values == values) {

                return serviceTypeEnum.value;
            }
        }

        return NotSupport.values;
    }
}
