// Stand-in for the maker's class DataSourceTypeEnum.
package com.garralin.adf.dms.datasource.constant;


public enum DataSourceTypeEnum {
    PostgreSql(1, "PostgreSQL"),
    OracleSpatial(2, "Oracle"),
    SqlServer(3, "SQL_Server"),
    MySql(4, "MySQL"),
    KingBase(5, "人大金仓"),
    Highgo(6, "瀚高"),
    HighgoSecurity(7, "瀚高安全版"),
    GaussDB(8, "GaussDB"),
    LocalFile(20, "本地文件"),
    MinIO(21, "MinIO");

    public final int value;
    private final String desc;

    DataSourceTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static DataSourceTypeEnum getByValue(Integer value) {
        for (DataSourceTypeEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
