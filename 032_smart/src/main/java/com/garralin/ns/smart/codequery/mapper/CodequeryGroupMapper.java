/*
 * Gives group rows BaseMapper's CRUD methods, plus a lookup of the highest order value within one
 * scheme.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryGroup;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CodequeryGroupMapper extends BaseMapper<CodequeryGroup> {
    /**
     * 获取指定分组编码的最大位置
     * @param schemeId
     * @return
     */
    public Integer selectMaxOrder(@Param("schemeId")String schemeId);

}
