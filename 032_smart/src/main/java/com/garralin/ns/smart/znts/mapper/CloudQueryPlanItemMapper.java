/*
 * MyBatis-Plus mapper for plan items: lists a plan's items, optionally narrowed to one integer
 * type, plus a parameterless delete.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CloudQueryPlanItemMapper extends BaseMapper<CloudQueryPlanItem> {

    List<CloudQueryPlanItem> selectByPlanId(@Param("planId")String planId);

    List<CloudQueryPlanItem> selectByPlanIdByType(@Param("planId") String planId,@Param("type") Integer type);

    /**
     * Takes no arguments, so which rows it removes is decided entirely by its mapped statement.
     */
    void deleteNoExistentData();
}
