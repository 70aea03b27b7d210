package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.MultiMapLayer;

/**
 * <p>
 * 多地图图层配置表 Mapper 接口
 * </p>
 *
 */
public interface MultiMapLayerMapper extends BaseMapper<MultiMapLayer> {

}
