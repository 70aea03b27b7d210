/*
 * Tree lookups over any table that has parent and child ids, with the table named by the caller.
 * getTableNameByClass supplies that name from an entity's @TableName, so callers can pass a class
 * instead of a literal.
 */
package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 基础查询接口
 */
@Mapper
public interface BaseQueryMapper {

    /**
     * 根据父级id列表，获取当前父级id列表下所有子级id
     * @param tableName
     * @param pidList
     * @return
     */
    List<String> getAllChildIdListByParentId(@Param(value = "tableName") String tableName,
                                             @Param(value = "pidList") List<String> pidList);

    /**
     * 根据子级id列表，获取当前子级id列表的所有父级id
     * @param tableName
     * @param idList
     * @return
     */
    List<String> getAllParentIdListByChildId(@Param(value = "tableName") String tableName,
                                             @Param(value = "idList") List<String> idList);

    /**
     * 获取类对应表名
     * @param clazz
     * @param <T>
     * @return
     */
    default <T> String getTableNameByClass(Class<T> clazz) {
        // A null class gives an empty name rather than throwing.
        if (clazz == null) {
            return "";
        }
        // Only an annotation placed on the class itself is read, through Class.getAnnotation.
        TableName annotation = clazz.getAnnotation(TableName.class);
        if (annotation != null) {
            return annotation.value();
        }
        // A class without @TableName gives an empty name.
        return "";
    }
}
