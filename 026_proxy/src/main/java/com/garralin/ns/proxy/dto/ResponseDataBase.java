/*
 * Builds map-shaped response bodies whose constructor presets status "OK", code 200 and an empty
 * message, and whose static factories return those defaults or overwrite them with failure values
 * or caller entries.
 */
package com.garralin.ns.proxy.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回值构造
 */
public class ResponseDataBase extends HashMap<String, Object> {

    public ResponseDataBase() {
        put("status", "OK");
        put("code", 200);
        put("message", "");
    }

    public static ResponseDataBase error(String msg) {
        ResponseDataBase r = new ResponseDataBase();
        r.put("code", 1000);
        r.put("status", "FAILURE");
        r.put("message", msg);
        return r;
    }

    public static ResponseDataBase ok(Map<String, Object> map) {
        ResponseDataBase r = new ResponseDataBase();
        // putAll runs after the defaults are set, so a map containing "status", "code" or
        // "message" replaces those values.
        r.putAll(map);
        return r;
    }

    public static ResponseDataBase ok() {
        return new ResponseDataBase();
    }

}
