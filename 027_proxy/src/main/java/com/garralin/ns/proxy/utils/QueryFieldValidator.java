/*
 * Checks query parameters against allow-lists. Field names are checked against the Java field
 * names of an entity class, and its superclasses, that carry MyBatis-Plus @TableField or @TableId.
 * Operation and sort keywords are checked against fixed upper-case sets, ignoring case. Each
 * class's field set is built by reflection once and kept in a static concurrent map. The first
 * call for a class pays the reflection cost, and later calls are set lookups until clearCache
 * empties the map.
 */
package com.garralin.ns.proxy.utils;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询字段验证器
 * 用于验证查询条件中的字段名是否合法,防止SQL注入和非法字段访问
 *
 */
public class QueryFieldValidator {

    private static final Logger log = LoggerFactory.getLogger(QueryFieldValidator.class);

    /**
     * 实体类字段缓存,提高性能
     */
    private static final Map<Class<?>, Set<String>> FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * 白名单操作类型 - 允许的比较操作
     */
    private static final Set<String> ALLOWED_OPERATIONS = new HashSet<>(Arrays.asList(
            "EQ",           // 等于
            "NE",           // 不等于
            "GT",           // 大于
            "GE",           // 大于等于
            "LT",           // 小于
            "LE",           // 小于等于
            "BTW",          // 范围查询
            "BETWEEN",      // 范围查询
            "NOTBETWEEN",   // 范围查询
            "NOTBTW",       // 范围查询
            "LK",           // 模糊查询
            "LIKE",         // 模糊查询
            "NLK",          // 模糊查询
            "NOTLIKE",      // 模糊查询
            "LFK",          // 模糊查询
            "LIKELEFT",     // 模糊查询
            "RHK",          // 模糊查询
            "LIKERIGHT",    // 模糊查询
            "ISNULL",       // 空值查询
            "ISNOTNULL",    // 非空查询
            "IN",           // IN查询
            "NOTIN"         // NOT IN查询
    ));

    /**
     * 白名单排序类型
     */
    private static final Set<String> ALLOWED_SORT_TYPES = new HashSet<>(Arrays.asList("ASC", "DESC"));

    /**
     * 验证字段名是否存在于实体类中
     *
     * @param fieldName   字段名
     * @param entityClass 实体类
     * @return 字段名是否有效
     */
    public static boolean isValidField(String fieldName, Class<?> entityClass) {
        // A whitespace-only name is rejected, but the name is not trimmed before the lookup, so "
        // id" does not match "id".
        if (fieldName == null || fieldName.trim().isEmpty()) {
            log.warn("字段名为空");
            return false;
        }

        // 从缓存中获取字段,如果不存在则提取并缓存
        Set<String> validFields = FIELD_CACHE.computeIfAbsent(entityClass, QueryFieldValidator::extractValidFields);
        // computeIfAbsent builds the set for a class only if it is absent. The lookup is
        // case-sensitive and uses Java field names, not column names.
        boolean isValid = validFields.contains(fieldName);

        if (!isValid) {
            log.warn("非法字段名: {} 不在实体类 {} 的合法字段中", fieldName, entityClass.getSimpleName());
        }

        return isValid;
    }

    /**
     * 验证操作类型是否合法
     *
     * @param operation 操作类型
     * @return 操作类型是否有效
     */
    public static boolean isValidOperation(String operation) {
        if (operation == null || operation.trim().isEmpty()) {
            log.warn("操作类型为空");
            return false;
        }

        // Case is ignored, so "eq" matches "EQ". Surrounding spaces are not trimmed, so " EQ" is
        // rejected.
        boolean isValid = ALLOWED_OPERATIONS.contains(operation.toUpperCase());

        if (!isValid) {
            log.warn("非法操作类型: {}", operation);
        }

        return isValid;
    }

    /**
     * 验证排序类型是否合法
     *
     * @param sortType 排序类型
     * @return 排序类型是否有效
     */
    public static boolean isValidSortType(String sortType) {
        if (sortType == null || sortType.trim().isEmpty()) {
            // A blank sort type is rejected without a log entry, unlike the other checks.
            return false;
        }

        boolean isValid = ALLOWED_SORT_TYPES.contains(sortType.toUpperCase());

        if (!isValid) {
            log.warn("非法排序类型: {}", sortType);
        }

        return isValid;
    }

    /**
     * 提取实体类及其父类中所有带有 @TableField 或 @TableId 注解的字段名
     *
     * @param entityClass 实体类
     * @return 字段名集合
     */
    private static Set<String> extractValidFields(Class<?> entityClass) {
        Set<String> fields = new HashSet<>();

        // 遍历类及其父类
        Class<?> currentClass = entityClass;
        // The walk stops at Object, so every superclass field with one of the two annotations is
        // included. Fields with the same name in a subclass and a superclass end up as a single
        // entry.
        while (currentClass != null && currentClass != Object.class) {
            // 获取当前类的所有字段
            for (Field field : currentClass.getDeclaredFields()) {
                // 只添加带有 @TableField 或 @TableId 注解的字段
                if (field.isAnnotationPresent(TableField.class) || field.isAnnotationPresent(TableId.class)) {
                    fields.add(field.getName());
                }
            }
            // 继续处理父类
            currentClass = currentClass.getSuperclass();
        }

        log.debug("实体类 {} 的合法字段: {}", entityClass.getSimpleName(), fields);
        return fields;
    }

    /**
     * 清除字段缓存
     */
    public static void clearCache() {
        FIELD_CACHE.clear();
        log.info("字段验证缓存已清除");
    }

    /**
     * 获取实体类的所有合法字段
     *
     * @param entityClass 实体类
     * @return 字段名集合
     */
    public static Set<String> getValidFields(Class<?> entityClass) {
        // A copy is returned, so changes a caller makes cannot alter the cached set used by
        // isValidField.
        return new HashSet<>(FIELD_CACHE.computeIfAbsent(entityClass, QueryFieldValidator::extractValidFields));
    }
}
