/*
 * MyBatis-Plus mapper giving MultiMapLayer only the inherited BaseMapper CRUD methods.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.MultiMapLayer;

public interface MultiMapLayerMapper extends BaseMapper<MultiMapLayer> {

}
