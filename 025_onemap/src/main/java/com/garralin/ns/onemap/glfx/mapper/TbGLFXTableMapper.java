/*
 * Provides the inherited CRUD for TbGLFXTable rows, plus a query for the largest order value
 * within one glfxId.
 */
package com.garralin.ns.onemap.glfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTable;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface TbGLFXTableMapper extends BaseMapper<TbGLFXTable> {
    Integer selectMaxOrder(@Param("glfxId") Long glfxId);
}
