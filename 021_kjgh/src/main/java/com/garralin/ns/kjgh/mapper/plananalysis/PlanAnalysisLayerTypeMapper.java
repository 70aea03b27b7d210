/*
 * Gives MyBatis-Plus CRUD access to PlanAnalysisLayerType records. It adds one query for the
 * highest sort order under a given parent.
 */
package com.garralin.ns.kjgh.mapper.plananalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisLayerType;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface PlanAnalysisLayerTypeMapper extends BaseMapper<PlanAnalysisLayerType> {

    /**
     * SQL max returns null when the parent has no children, which is why the return type is
     * Integer and not int.
     */
    @Select("select max(f_order) from tb_kjgh_hg_layertype  where f_parentid = #{parentId}")
    Integer getMaxSort(@Param("parentId") String parentId);
}
