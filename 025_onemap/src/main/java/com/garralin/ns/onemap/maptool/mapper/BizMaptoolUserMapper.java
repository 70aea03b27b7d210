package com.garralin.ns.onemap.maptool.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.maptool.entity.BizMaptoolUser;

/**
 * 地图用户与key对应mapper
 */
public interface BizMaptoolUserMapper extends BaseMapper<BizMaptoolUser> {
}
