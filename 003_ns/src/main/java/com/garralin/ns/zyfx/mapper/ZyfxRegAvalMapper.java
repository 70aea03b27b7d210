package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxRegAval;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis-Plus mapper offering only inherited BaseMapper CRUD for ZyfxRegAval.
 */
@Mapper
public interface ZyfxRegAvalMapper extends BaseMapper<ZyfxRegAval> {
}
