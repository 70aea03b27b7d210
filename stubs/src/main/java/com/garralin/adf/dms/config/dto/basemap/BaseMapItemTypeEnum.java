// Stand-in for the maker's class BaseMapItemTypeEnum.
package com.garralin.adf.dms.config.dto.basemap;


public enum BaseMapItemTypeEnum {
    Service(1, "服务"),
    Group(2, "分组");

    public final int value;
    private final String desc;

    BaseMapItemTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static BaseMapItemTypeEnum getByValue(Integer value) {
        for (BaseMapItemTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
