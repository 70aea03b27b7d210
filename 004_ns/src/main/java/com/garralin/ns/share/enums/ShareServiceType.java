/*
 * Lists the service kinds that can be shared, each carrying a description, a short code, an alias,
 * a primary index and a second index that is four higher for the real kinds. Lookups scan the
 * constants in order and fall back to NotSupport, or its -1, on a miss.
 */
package com.garralin.ns.share.enums;

/**
 * @Description: 分享服务类型
 */
public enum ShareServiceType {

    /**不支持*/
    NotSupport("不支持", "WZ", "not", -1, -1),

    /**数据服务*/
    MAP("数据服务", "SJ", "mapService", 0, 4),

    ANALYS("分析服务", "FX", "analysService", 1, 5),

    COMPONENT("组件服务", "ZJ", "compentService", 2, 6),

    CLOUD("云资源服务", "YUN", "cloudService", 3, 7);

    public String description;

    public String alias;

    public String type;

    public int value;

    public int values;

    /**
     * The arguments arrive as description, code, alias, which differs from the field order, so
     * "SJ" lands in type and "mapService" lands in alias.
     */
    ShareServiceType( String description, String type, String alias, int value, int values) {
        this.description = description;
        this.type = type;
        this.alias = alias;
        this.value = value;
        this.values = values;
    }

    public static ShareServiceType getByEnumStr(String enumStr){
        for (ShareServiceType serviceTypeEnum: ShareServiceType.values()) {
            if (serviceTypeEnum.toString().equals(enumStr)){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    public static ShareServiceType getByType(String type){
        for (ShareServiceType serviceTypeEnum: ShareServiceType.values()) {
            if (serviceTypeEnum.type.equals(type)){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    public static ShareServiceType getByValue(int value){
        for (ShareServiceType serviceTypeEnum: ShareServiceType.values()) {
            if (serviceTypeEnum.value == value){
                return serviceTypeEnum;
            }
        }
        return NotSupport;
    }

    /**
     * Translates the second index into the primary one instead of returning a constant, so
     * getByValues(5) finds ANALYS and returns 1, while an unknown number like 9 returns -1.
     */
    public static Integer getByValues(int values){
        for (ShareServiceType serviceTypeEnum: ShareServiceType.values()) {
            if (serviceTypeEnum.values == values){
                return serviceTypeEnum.value;
            }
        }
        return NotSupport.values;
    }
}
