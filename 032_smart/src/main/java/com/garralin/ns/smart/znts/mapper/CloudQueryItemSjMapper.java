/*
 * MyBatis-Plus mapper for CloudQueryItemSj with inherited CRUD and a whole-table reset.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface CloudQueryItemSjMapper extends BaseMapper<CloudQueryItemSj> {
    /**
     * TRUNCATE takes no conditions, so every row of the table goes at once.
     */
    @Update("truncate tb_cloud_query_item_sj")
    void truncate();
}
