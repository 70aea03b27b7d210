package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.MultiMapConfig;

/**
 * <p>
 * 多地图配置表 Mapper 接口
 * </p>
 *
 */
public interface MultiMapConfigMapper extends BaseMapper<MultiMapConfig> {

}
