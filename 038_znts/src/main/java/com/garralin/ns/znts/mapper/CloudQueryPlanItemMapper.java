/*
 * Mapper for the items configured in cloud query plans, which adds lookups by plan and by plan
 * plus type, and a cleanup delete.
 */
package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 云查询方案配置表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryPlanItemMapper extends BaseMapper<CloudQueryPlanItem> {

    List<CloudQueryPlanItem> selectByPlanId(@Param("planId")String planId);

    /**
     * Works like selectByPlanId but also filters on the integer bound as type.
     */
    List<CloudQueryPlanItem> selectByPlanIdByType(@Param("planId")String planId,
                                               @Param("type")Integer type);

    /**
     * Has no parameters, so its mapped SQL alone decides which rows it deletes.
     */
    void deleteNoExistentData();
}
