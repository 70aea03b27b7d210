/*
 * Holds the two data source status codes, with lookup tables in both directions between code and
 * label. Each lookup returns null for a code or label missing from its table.
 */
package com.garralin.ns.kjgh.db;

import java.util.HashMap;
import java.util.Map;

public class DataSourceStatus {
    public static final int DATASOURCE_AVAILABLE = 1;
    public static final int DATASOURCE_UNAVAILABLE = 2;
	
	/**
	 * Double-brace initialisation creates an anonymous HashMap subclass, which is why it declares
	 * its own serialVersionUID.
	 */
	public static final Map<Integer, String> dataSource1 = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;
        {
        	put(DATASOURCE_AVAILABLE, "available");
            put(DATASOURCE_UNAVAILABLE, "unavailable");
        }
    };
    
    public static final Map<String, Integer> dataSource2 = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
        	put("available", DATASOURCE_AVAILABLE);
        	put("unavailable", DATASOURCE_UNAVAILABLE);
        }
    };
    
    /**
     * Example: 1 gives "available", while 3 gives null.
     */
    public static String getDataSourceStatus(Integer i) {
    	return dataSource1.get(i);
    }

    public static Integer fromDataSourceStatus(String i) {
    	return dataSource2.get(i);
    }
}
