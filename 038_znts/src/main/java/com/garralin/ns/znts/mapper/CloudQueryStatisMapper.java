package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryStatistics;

/**
 * <p>
 * 统计数据 Mapper 接口
 * </p>
 *
 */
public interface CloudQueryStatisMapper extends BaseMapper<CloudQueryStatistics> {
}
