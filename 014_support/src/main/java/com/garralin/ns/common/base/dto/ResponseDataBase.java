/*
 * Map-shaped reply whose constructor fills status OK, code 200 and an empty message. error()
 * overwrites the same three keys with FAILURE, 1000 and the given text.
 */
package com.garralin.ns.common.base.dto;

import java.util.HashMap;

/**
 * Map形式的响应体（as 023's monitor.dto.ResponseDataBase）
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
}
