/*
 * Exposes the inherited MyBatis-Plus CRUD operations for SimpleDataSource records, with no custom
 * queries.
 */
package com.garralin.ns.kjgh.mapper.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.db.SimpleDataSource;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SimpleDataSourceMapper extends BaseMapper<SimpleDataSource> {
}
