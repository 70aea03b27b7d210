/*
 * Provides the inherited MyBatis-Plus CRUD for TbGLFX rows, plus one custom query for the largest
 * stored order value.
 */
package com.garralin.ns.onemap.glfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface TbGLFXMapper extends BaseMapper<TbGLFX> {
    Integer selectMaxOrder();
}
