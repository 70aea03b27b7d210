/*
 * MyBatis-Plus mapper for CloudQuery; calculateArea sends a WKT geometry string to its mapped
 * statement and returns the area as a Double.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQuery;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CloudQueryMapper extends BaseMapper<CloudQuery> {

    Double calculateArea(@Param("wkt")String wkt);
}
