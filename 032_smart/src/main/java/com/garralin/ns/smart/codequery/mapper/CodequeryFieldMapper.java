/*
 * Gives field rows BaseMapper's CRUD methods, plus a lookup of the highest order value within one
 * catalog.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryField;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CodequeryFieldMapper extends BaseMapper<CodequeryField> {
    /**
     * 获取指定目录下的最大位置
     * @param catalogId
     * @return
     */
    public Integer selectMaxOrder(@Param("catalogId")String catalogId);
}
