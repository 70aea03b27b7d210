/*
 * MyBatis-Plus mapper giving CloudQueryStatistics only the inherited BaseMapper CRUD methods.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryStatistics;

public interface CloudQueryStatisMapper extends BaseMapper<CloudQueryStatistics> {
}
