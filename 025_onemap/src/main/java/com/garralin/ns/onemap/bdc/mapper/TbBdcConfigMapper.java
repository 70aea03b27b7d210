package com.garralin.ns.onemap.bdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.bdc.entity.TbBdcConfig;

/**
 * <p>
 * 不动产数据配置表 Mapper 接口
 * </p>
 *
 */
public interface TbBdcConfigMapper extends BaseMapper<TbBdcConfig> {

}
