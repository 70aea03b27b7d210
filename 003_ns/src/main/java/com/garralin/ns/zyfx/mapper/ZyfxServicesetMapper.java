package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis-Plus mapper that adds nothing to BaseMapper CRUD for ZyfxServiceset.
 */
@Mapper
public interface ZyfxServicesetMapper extends BaseMapper<ZyfxServiceset> {
}
