/*
 * MyBatis-Plus mapper for plan-user links; selectByUserId returns a single link, so MyBatis throws
 * if several rows match one user id.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CloudQueryPlanUserMapper extends BaseMapper<CloudQueryPlanUser> {

    CloudQueryPlanUser selectByUserId(@Param("userId")  String userId);
}
