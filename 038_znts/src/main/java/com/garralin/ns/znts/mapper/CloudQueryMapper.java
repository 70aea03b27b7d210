/*
 * MyBatis-Plus mapper for cloud query rows, which adds an area calculation done in the database.
 */
package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQuery;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 云查询 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryMapper extends BaseMapper<CloudQuery> {
    /**
     * The geometry is bound as WKT text named wkt, and the boxed Double can come back null.
     */
    Double calculateArea(@Param("wkt")String wkt);
}
