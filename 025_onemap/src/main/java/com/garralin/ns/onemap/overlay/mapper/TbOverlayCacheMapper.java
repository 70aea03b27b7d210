/*
 * Gives the overlay-cache service MyBatis-Plus CRUD on tb_onemap4_overlay_cache through
 * BaseMapper, with no queries of its own.
 */
package com.garralin.ns.onemap.overlay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.overlay.entity.TbOverlayCache;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface TbOverlayCacheMapper extends BaseMapper<TbOverlayCache> {

}
