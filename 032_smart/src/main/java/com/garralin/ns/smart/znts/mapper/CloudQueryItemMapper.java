/*
 * Data access for CloudQueryItem rows: inherited MyBatis-Plus CRUD plus one list query filtered by
 * name-date strings, a tag and displaySet.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CloudQueryItemMapper extends BaseMapper<CloudQueryItem> {
    List<CloudQueryItem> queryItemByNameTime2Tag(@Param("nameDate")List<String> nameDate, @Param("tag")String tag, @Param("displaySet") Integer displaySet);
}
