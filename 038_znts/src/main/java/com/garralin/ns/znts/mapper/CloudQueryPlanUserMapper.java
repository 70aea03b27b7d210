/*
 * Mapper that links users to cloud query plans, with a single-row lookup by user id.
 */
package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 云查询关联方案表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryPlanUserMapper extends BaseMapper<CloudQueryPlanUser> {

    /**
     * Returns one entity, so more than one row for a userId makes MyBatis throw.
     */
    CloudQueryPlanUser selectByUserId(@Param("userId")String userId);
}
