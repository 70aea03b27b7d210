package com.garralin.ns.smart.agi.dto;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Parameters the model extracted for an analysis, with the user who asked.
 */
@Data
public class AgiBaseRequest implements Serializable {
    private String userId;

    public static <T extends AgiBaseRequest> T convertFromMap(Map<String, Object> map, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }
}
