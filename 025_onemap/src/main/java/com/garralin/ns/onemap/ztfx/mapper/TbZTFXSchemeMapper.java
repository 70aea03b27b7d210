/*
 * Mapper for analysis schemes; MPJBaseMapper adds join queries to the MyBatis-Plus CRUD methods,
 * and two extra statements are declared here.
 */
package com.garralin.ns.onemap.ztfx.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXScheme;
import org.apache.ibatis.annotations.Param;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 专题分析方案 Mapper（带连表查询）
 */
@Repository
@Mapper
public interface TbZTFXSchemeMapper extends MPJBaseMapper<TbZTFXScheme> {
    /**
     * 最大序号，没有则为 null
     */
    Integer selectMaxOrder();

    /**
     * Declared to return one entity, so MyBatis raises an error if several schemes share the name.
     */
    TbZTFXScheme queryByName(@Param("name") String name);
}
