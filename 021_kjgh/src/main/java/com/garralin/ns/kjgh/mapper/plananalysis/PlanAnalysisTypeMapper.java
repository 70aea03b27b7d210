/*
 * Exposes the inherited MyBatis-Plus CRUD operations for PlanAnalysisType records, with no custom
 * queries.
 */
package com.garralin.ns.kjgh.mapper.plananalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisType;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PlanAnalysisTypeMapper extends BaseMapper<PlanAnalysisType> {

}
