/*
 * Gives scheme rows BaseMapper's CRUD methods, plus an unscoped maximum-order query.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryScheme;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CodequerySchemeMapper extends BaseMapper<CodequeryScheme> {
    /**
     * Takes no arguments, unlike the other selectMaxOrder methods, so it is not scoped to any
     * parent.
     */
    Integer selectMaxOrder();

}
