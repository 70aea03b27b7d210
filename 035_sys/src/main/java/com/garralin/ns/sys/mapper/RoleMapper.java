package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sys.vo.RoleVO;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis-Plus base mapper over RoleVO, paged by name in RoleServiceImpl.
 */
@Mapper
public interface RoleMapper extends BaseMapper<RoleVO> {
}
