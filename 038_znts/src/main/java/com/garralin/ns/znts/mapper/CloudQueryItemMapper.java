package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryItem;

/**
 * <p>
 * 国家级云查询详情表 Mapper 接口
 * </p>
 *
 */
public interface CloudQueryItemMapper extends BaseMapper<CloudQueryItem> {

}
