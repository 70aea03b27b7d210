package com.garralin.ns.onemap.ztfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;
import org.apache.ibatis.annotations.Param;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 专题分析 Mapper
 */
@Repository
@Mapper
public interface TbZTFXCatalogMapper extends BaseMapper<TbZTFXCatalog> {
    /**
     * 同一方案、同一父节点下的最大序号，没有则为 null
     */
    Integer selectMaxOrder(@Param("schemeId") String schemeId, @Param("pId") String pId);
}
