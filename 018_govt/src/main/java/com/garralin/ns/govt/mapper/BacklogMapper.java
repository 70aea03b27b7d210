/*
 * MyBatis-Plus mapper for Backlog rows that adds nothing to BaseMapper's inherited CRUD methods.
 */
package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.Backlog;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BacklogMapper extends BaseMapper<Backlog> {
}
