/*
 * Maps data source type codes to display names and back, with eleven entries in each direction.
 * The two maps are filled separately, so adding or renumbering a type means editing both.
 * DataSourceFactory dispatches on codes 1, 2, 3 and 8 from this set.
 */
package com.garralin.ns.kjgh.db;

import java.util.HashMap;
import java.util.Map;

public class DataSourceType {
    public static final Map<Integer, String> dataSources1 = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(5,    "ArcGIS");
            put(6,    "MBTiles");
            put(7,    "MongoDB");
            put(0,    "Sqlite");
            put(1,    "Oracle");
            put(2,    "PostgreSQL");
            put(3,    "Mysql");
            put(4,    "GB");
            put(8,    "KINGBASE");
            put(10,   "TDT2");
            put(9,    "BDB");
        }
    };
    
    public static final Map<String, Integer> dataSources2 = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("ArcGIS",      5);
            put("MBTiles",     6);
            put("MongoDB",     7);
            put("Sqlite",      0);
            put("Oracle",      1);
            put("PostgreSQL",  2);
            put("Mysql",       3);
            put("GB",          4);
            put("KINGBASE",    8);
            put("TDT2",        10);
            put("BDB",         9);
        }
    };
    
    /**
     * Every code from 0 to 10 has a name; any other code gives null.
     */
    public static String getDataSourceType(Integer i) {
    	return dataSources1.get(i);
    }

    /**
     * Lookup is case-sensitive: "PostgreSQL" gives 2, while "postgresql" gives null.
     */
    public static Integer fromDataSourceType(String i) {
    	return dataSources2.get(i);
    }
}
