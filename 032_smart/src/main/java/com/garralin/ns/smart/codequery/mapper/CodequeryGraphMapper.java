/*
 * Exposes only BaseMapper's generic CRUD operations for graph rows, with no queries of its own.
 */
package com.garralin.ns.smart.codequery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CodequeryGraphMapper extends BaseMapper<CodequeryGraph> {
}
