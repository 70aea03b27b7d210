/*
 * Stores registered applications and adds a lookup by appkey, used when checking signed REST
 * calls.
 */
package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.mdc.domain.MdcApplication;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MdcApplicationMapper extends BaseMapper<MdcApplication> {
    MdcApplication findByAppKey(String appKey);
}
