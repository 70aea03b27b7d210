/*
 * Exposes the CRUD operations that BaseMapper supplies for TbGLFXTableField rows, with no custom
 * queries, as a Spring-managed mapper.
 */
package com.garralin.ns.onemap.glfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface TbGLFXTableFieldMapper extends BaseMapper<TbGLFXTableField> {
}
