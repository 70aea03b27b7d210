/*
 * Integer codes naming each kind of data-source storage, compared against stored type columns, for
 * example when DatasourcePostgresql filters tbdm_databases rows by f_dbtype equal to MBTILES.
 */
package com.garralin.ns.onemap.dto.datacenter;

//定义数据源存储类型
public abstract class DatasourceStorge {
    public static final int SQLITE = 0; // sqlite数据库
    public static final int ORACLE = 1; // Oracle数据库
    public static final int POSTGRESQL = 2; // PostgreSQL数据库
    public static final int MYSQL = 3; // MySQL数据库
    public static final int GUOBIAO = 4;// 国标高程DEM格式
    public static final int ARCGIS = 5; // arcgis server
    public static final int MBTILES = 6;

    public static final int MONGODB = 7;
    public static final int TDT2 = 8;// 天地图2.x

    public static final int BDB = 9;
    public static final int KINGBASE = 10;// 人大金仓

}
