/*
 * Reads a field's value by reflection and returns it as text.
 */
package com.garralin.ns.common.support;

import java.lang.reflect.Field;

/**
 * 实体字段值读取
 */
public class BeanChangeUtil {

    /**
     * 对象本类中声明的字段值的文本；对象为 null 或无此字段时为 null，值为 null 时为 ""
     */
    public static String getFieldValue(String fieldName, Object object) {
        if (object == null) {
            return null;
        }
        try {
            // getDeclaredField looks only at the object's own class, so an inherited field falls
            // into the catch and yields null.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(object);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
