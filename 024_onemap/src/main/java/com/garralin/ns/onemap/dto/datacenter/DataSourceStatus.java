/*
 * Converts the connection status codes to the strings "available" and "unavailable" and back,
 * using two static maps that mirror each other so each lookup method undoes the other.
 */
package com.garralin.ns.onemap.dto.datacenter;

import java.util.HashMap;
import java.util.Map;

public class DataSourceStatus {
    // 已连接
    public final static int DATASOURCE_AVAILABLE = 1;
    // 未连接
    public final static int DATASOURCE_UNAVAILABLE = 2;

    public static Map<Integer, String> dataSource1 = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(DATASOURCE_AVAILABLE, "available");
            put(DATASOURCE_UNAVAILABLE, "unavailable");
        }
    };

    public static Map<String, Integer> dataSource2 = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("available", DATASOURCE_AVAILABLE);
            put("unavailable", DATASOURCE_UNAVAILABLE);
        }
    };

    /**
     * Returns null for any code other than 1 or 2, and for null.
     */
    public static String getDataSourceStatus(Integer i) {
        return dataSource1.get(i);
    }

    /**
     * Matching is case-sensitive, so "Available" or null gives null.
     */
    public static Integer fromDataSourceStatus(String i) {
        return dataSource2.get(i);
    }

}
