/*
 * Reflectively compares two objects of one class and lists only the fields marked with
 * BeanContrast whose string values differ. Each change becomes a ModifyInfo holding the
 * annotation's fieldDesc and the before and after strings. Either object may be null, in which
 * case its values count as empty.
 */
package com.garralin.ns.rule.util;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.rule.annotation.BeanContrast;
import com.garralin.ns.rule.entity.ModifyInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanChangeUtil {

    private static final Logger log= LoggerFactory.getLogger(BeanChangeUtil.class);

    /**
     * 对比两个实体中变化的信息
     *
     * @param beforeObject
     * @param afterObject
     * @return
     */
    public static List<ModifyInfo> contrastObj(Object beforeObject, Object afterObject) {
        List<ModifyInfo> modifyInfoList = new ArrayList<>();
        try {
            // The class comes from afterObject when it is present and from beforeObject otherwise.
            Class<?> clazz = null;
            if (ObjectUtil.isNotEmpty(beforeObject)) {
                clazz = beforeObject.getClass();
            }
            if (ObjectUtil.isNotEmpty(afterObject)) {
                clazz = afterObject.getClass();
            }
            // getDeclaredFields returns only fields declared on that class itself, so annotated
            // fields in superclasses are not compared.
            Field[] fields = ObjectUtil.isNotNull(clazz) ? clazz.getDeclaredFields() : null;
            if (ObjectUtil.isNotNull(fields)) {
                Arrays.stream(fields)
                        .filter(field -> ObjectUtil.isNotEmpty(field.getAnnotation(BeanContrast.class))
                        ).forEach(field -> {
                    BeanContrast contrastAnnotation = field.getAnnotation(BeanContrast.class);
                    String fieldDesc = contrastAnnotation.fieldDesc();
                    String beforeValue = getFieldValue(field.getName(), beforeObject);
                    String afterValue = getFieldValue(field.getName(), afterObject);
                    // Null, empty and whitespace-only values all count as blank and compare equal.
                    // "a" to "" is a change, "a" to "b" is a change, and null to "" is not. A
                    // field that cannot be read on one object gives null here and is treated as
                    // blank.
                    boolean addFlag    = (StrUtil.isBlank(beforeValue) && StrUtil.isNotBlank(afterValue))
                            || ((StrUtil.isNotBlank(beforeValue) && StrUtil.isBlank(afterValue)))
                            || ((StrUtil.isNotBlank(beforeValue) && StrUtil.isNotBlank(afterValue)) && !beforeValue.equals(afterValue));
                    if (addFlag) {
                        modifyInfoList.add(buildModifyInfo(fieldDesc, beforeValue, afterValue));
                    }
                });
            }
        } catch (Exception e) {
            // On a reflection error the changes collected so far are returned instead of an
            // exception.
            log.error("对比实体变更信息失败：", e);
        }
        return modifyInfoList;
    }

    /**
     * 获取某属性的值
     *
     * @param fieldName
     * @param object
     * @return
     */
    public static String getFieldValue(String fieldName, Object object) {
        Object fieldValue = null;
        try {
            if (ObjectUtil.isNotEmpty(object)) {
                Field field = object.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                fieldValue = field.get(object);
            }
        } catch (Exception e) {
            return null;
        }

        // A null field becomes "", and any other value is compared through its toString.
        return fieldValue == null ? "" : fieldValue.toString();
    }

    /**
     * 构建对比变更实体
     *
     * @param modifyField
     * @param beforeValue
     * @param afterValue
     * @return
     */
    private static ModifyInfo buildModifyInfo(String modifyField, String beforeValue, String afterValue) {
        return ModifyInfo.builder().modifyField(modifyField).beforeModify(beforeValue).afterModify(afterValue).build();
    }

}
