/*
 * Exposes the inherited MyBatis-Plus CRUD operations for GdbFeatureClass records, with no custom
 * queries.
 */
package com.garralin.ns.kjgh.mapper.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GdbFeatureClassMapper extends BaseMapper<GdbFeatureClass> {
}
