/*
 * MyBatis-Plus mapper for CloudQueryPlan, an entity taken from the com.garralin.ns.znts package
 * rather than the smart one.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryPlan;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CloudQueryPlanMapper extends BaseMapper<CloudQueryPlan> {

    /**
     * Returns one plan, so MyBatis throws if several rows match the name.
     */
    CloudQueryPlan queryByName(@Param("name") String name);
}
