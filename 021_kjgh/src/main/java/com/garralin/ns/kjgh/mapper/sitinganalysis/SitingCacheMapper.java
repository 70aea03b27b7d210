/*
 * Exposes the inherited MyBatis-Plus CRUD operations for SitingCache records, with no custom
 * queries.
 */
package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingCache;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SitingCacheMapper extends BaseMapper<SitingCache> {

}
