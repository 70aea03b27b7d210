/*
 * MyBatis-Plus mapper that gives SystemMessage the inherited BaseMapper CRUD operations, with no
 * methods of its own.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sys.entity.SystemMessage;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SystemMessageMapper extends BaseMapper<SystemMessage> {
}
