/*
 * MyBatis-Plus type handler that converts a JSON text column to a fastjson 1.x JSONObject on read
 * and back to text on write.
 */
package com.garralin.ns.sys.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;

import org.springframework.stereotype.Component;

@Component
public class JsonMapTypeHandler extends AbstractJsonTypeHandler<JSONObject> {

    @Override
    protected JSONObject parse(String json) {
        return JSON.parseObject(json);
    }

    @Override
    protected String toJson(JSONObject obj) {
        // SerializerFeature.WriteMapNullValue keeps null-valued keys. For example, {"a":null} is
        // stored as is instead of being written as {}.
        return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
    }
}
