/*
 * MyBatis-Plus mapper for provincial cloud query result rows, which adds a full-table clear to the
 * inherited CRUD.
 */
package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryItemSj;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;

/**
 * <p>
 * 省级云查询结果表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryItemSjMapper extends BaseMapper<CloudQueryItemSj> {
    /**
     * Removes every row of tb_cloud_query_item_sj at once, with no condition.
     */
    @Update("truncate tb_cloud_query_item_sj")
    void truncate();
}
