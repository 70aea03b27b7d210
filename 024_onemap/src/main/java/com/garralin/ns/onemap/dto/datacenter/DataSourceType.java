/*
 * Converts numeric data source type codes to their names and back, for example 1 to Oracle, with
 * one map for each direction and a lookup method for each.
 */
package com.garralin.ns.onemap.dto.datacenter;

import java.util.HashMap;
import java.util.Map;

public class DataSourceType {
    /**
     * The codes run from 0 to 9 with one name each. An entry added here needs its mirror in
     * dataSources2, or the two lookups stop undoing each other.
     */
    public static Map<Integer, String> dataSources1 = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(5, "ArcGIS");
            put(6, "MBTiles");
            put(7, "MongoDB");
            put(0, "Sqlite");
            put(1, "Oracle");
            put(2, "PostgreSQL");
            put(3, "Mysql");
            put(4, "GB");
            put(8, "TDT2");
            put(9, "BDB");
        }
    };

    public static Map<String, Integer> dataSources2 = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("ArcGIS", 5);
            put("MBTiles", 6);
            put("MongoDB", 7);
            put("Sqlite", 0);
            put("Oracle", 1);
            put("PostgreSQL", 2);
            put("Mysql", 3);
            put("GB", 4);
            put("TDT2", 8);
            put("BDB", 9);
        }
    };

    public static String getDataSourceType(Integer i) {
        return dataSources1.get(i);
    }

    /**
     * Names must match exactly, so "Mysql" gives 3 but "MySQL" gives null.
     */
    public static Integer fromDataSourceType(String i) {
        return dataSources2.get(i);
    }

}
