/*
 * Gives catalog rows BaseMapper's generic CRUD methods, plus one query that reads the highest
 * order value within a scheme and parent.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CodequeryCatalogMapper extends BaseMapper<CodequeryCatalog> {
    /**
     * 获取指定pid编码的最大位置
     * @param schemeId
     * @param pId
     * @return
     */
    Integer selectMaxOrder(@Param("schemeId")String schemeId,@Param("pId") String pId);
}
