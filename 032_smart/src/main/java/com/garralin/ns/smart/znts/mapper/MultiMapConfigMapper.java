/*
 * MyBatis-Plus mapper giving MultiMapConfig only the inherited BaseMapper CRUD methods.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.MultiMapConfig;

public interface MultiMapConfigMapper extends BaseMapper<MultiMapConfig> {

}
