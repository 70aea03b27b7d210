/*
 * Builds the map used as a response body. Every instance starts with status OK, code 200 and an
 * empty message, and the factory methods then override these entries or add to them.
 */
package com.garralin.ns.monitor.dto;

import java.util.HashMap;
import java.util.Map;

public class ResponseDataBase extends HashMap<String, Object> {


	public ResponseDataBase(){
		put("status", "OK");
		put("code", 200);
		put("message", "");
	}
	
	public static ResponseDataBase error(String msg){
		ResponseDataBase r = new ResponseDataBase();
		// Overwrites the defaults, so an error carries code 1000 and status FAILURE.
		r.put("code", 1000);
		r.put("status", "FAILURE");
		r.put("message", msg);
		return r;
	}

	public static ResponseDataBase ok(Map<String, Object> map){
		ResponseDataBase r = new ResponseDataBase();
		// putAll runs after the defaults, so a status, code or message key in map replaces the
		// default entry.
		r.putAll(map);
		return r;
	}
	public static ResponseDataBase ok() {
		return new ResponseDataBase();
	}

}
