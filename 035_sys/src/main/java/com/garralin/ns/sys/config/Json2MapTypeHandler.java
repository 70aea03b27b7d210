/*
 * MyBatis-Plus type handler that converts a JSON text column to a fastjson2 JSONObject on read and
 * back to text on write.
 */
package com.garralin.ns.sys.config;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;

import org.springframework.stereotype.Component;

@Component
public class Json2MapTypeHandler extends AbstractJsonTypeHandler<JSONObject> {

    @Override
    protected JSONObject parse(String json) {
        return JSON.parseObject(json);
    }

    @Override
    protected String toJson(JSONObject obj) {
        // WriteMapNullValue keeps entries whose value is null. For example, a map holding a=null
        // is written as {"a":null}; without it the key would be dropped from the stored text.
        return JSON.toJSONString(obj, JSONWriter.Feature.WriteMapNullValue);
    }
}
