/*
 * Null-tolerant wrappers around Hutool BeanUtil for converting between maps and beans.
 */
package com.garralin.ns.zyfx.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.Map;

/**
 * Map 与对象互转
 */
public class ObjectUtils {

    public static <T> T mapToObject(Map<String, Object> map, Class<T> clazz) {
        // A null map returns null instead of being passed to BeanUtil.
        if (map == null) {
            return null;
        }
        return BeanUtil.toBean(map, clazz);
    }

    public static Map<String, Object> objectToMap(Object obj) {
        // A null object likewise returns null rather than an empty map.
        if (obj == null) {
            return null;
        }
        return BeanUtil.beanToMap(obj);
    }
}
