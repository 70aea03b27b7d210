/*
 * Exposes the CRUD operations that MyBatis-Plus's BaseMapper supplies for TbGLFXGraph rows as a
 * Spring-managed mapper, adding no queries of its own.
 */
package com.garralin.ns.onemap.glfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface TbGLFXGraphMapper extends BaseMapper<TbGLFXGraph> {
}
