package com.garralin.ns.onemap.ztfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXGraph;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 专题分析 Mapper
 */
@Repository
@Mapper
public interface TbZTFXGraphMapper extends BaseMapper<TbZTFXGraph> {
}
