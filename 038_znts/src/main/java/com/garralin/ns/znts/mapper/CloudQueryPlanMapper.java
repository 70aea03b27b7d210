package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryPlan;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 云查询关联方案表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryPlanMapper extends BaseMapper<CloudQueryPlan> {

}
