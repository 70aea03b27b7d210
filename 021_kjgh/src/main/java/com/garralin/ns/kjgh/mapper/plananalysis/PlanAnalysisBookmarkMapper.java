/*
 * Exposes the inherited MyBatis-Plus CRUD operations for PlanAnalysisBookmark records. It is also
 * registered as a Spring repository bean.
 */
package com.garralin.ns.kjgh.mapper.plananalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisBookmark;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface PlanAnalysisBookmarkMapper extends BaseMapper<PlanAnalysisBookmark> {

}
