// Stand-in for the maker's class ModelDatasetTypeEnum.
package com.garralin.adf.dms.datasource.constant;


public enum ModelDatasetTypeEnum {
    Unknown(0, "未知"),
    Obj(1, "OBJ"),
    OsgB(2, "OSGB"),
    Tiles3D(3, "3DTiles");

    public final int value;
    private final String desc;

    ModelDatasetTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static ModelDatasetTypeEnum getByValue(Integer value) {
        for (ModelDatasetTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
