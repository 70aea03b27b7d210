/*
 * Exposes the inherited MyBatis-Plus CRUD operations for YpyjLayerItem records, with no custom
 * queries.
 */
package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.YpyjLayerItem;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface YpyjLayerItemMapper extends BaseMapper<YpyjLayerItem> {

}
