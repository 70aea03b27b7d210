/*
 * Exposes the inherited MyBatis-Plus CRUD operations for PlanAnalysisPdfImg records, with no
 * custom queries.
 */
package com.garralin.ns.kjgh.mapper.plananalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisPdfImg;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PlanAnalysisPdfImgMapper  extends BaseMapper<PlanAnalysisPdfImg> {

}
