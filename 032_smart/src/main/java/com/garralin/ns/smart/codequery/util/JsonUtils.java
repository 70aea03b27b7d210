package com.garralin.ns.smart.codequery.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Parses a task parameter written with fastjson reference marks ("$ref"): the parser puts the
 * referenced object in place of each mark.
 */
public class JsonUtils {

    public static JSONObject parseWithRefs(String json) {
        return JSON.parseObject(json);
    }
}
