package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryNode;

/**
 * <p>
 * 国家云查询 Mapper 接口
 * </p>
 *
 */
public interface CloudQueryNodeMapper extends BaseMapper<CloudQueryNode> {
}
