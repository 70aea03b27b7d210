/*
 * A HashMap that serves as the JSON reply body: the constructor seeds status OK, code 200 and an
 * empty message, and callers add or overwrite keys.
 */
package com.garralin.ns.rule.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：响应数据公共类
 */
public class ResponseDataBaseDto extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = -6382677417597573700L;

    public ResponseDataBaseDto() {
        put("status", "OK");
        put("code", 200);
        put("message", "");
    }

    public static ResponseDataBaseDto error(String msg){
        ResponseDataBaseDto r = new ResponseDataBaseDto();
        r.put("code", 1000);
        // The error form keeps the seeded keys but overwrites all three, giving FAILURE, 1000 and
        // msg.
        r.put("status", "FAILURE");
        r.put("message", msg);
        return r;
    }

    public static ResponseDataBaseDto ok(Map<String, Object> map){
        ResponseDataBaseDto r = new ResponseDataBaseDto();
        // putAll runs after the defaults, so a status, code or message in map replaces them.
        r.putAll(map);
        return r;
    }

    public static ResponseDataBaseDto ok(){
        return new ResponseDataBaseDto();
    }

}
