// Stand-in for the maker's class DataStoreTypeEnum.
package com.garralin.adf.dms.datasource.constant;


public enum DataStoreTypeEnum {
    Database(1, "数据库"),
    FileStorageSystem(2, "文件存储"),
    ServiceServer(3, "服务");

    public final int value;
    private final String desc;

    DataStoreTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static DataStoreTypeEnum getByValue(Integer value) {
        for (DataStoreTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
