package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.FunctionRole;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 角色权限关系表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Component("FunctionRoleSysMappler")
public interface FunctionRoleSysMappler extends BaseMapper<FunctionRole> {

}
