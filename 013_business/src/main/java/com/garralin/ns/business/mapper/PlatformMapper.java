package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.Platform;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台系统信息表 Mapper接口
 */
@Mapper
public interface PlatformMapper extends BaseMapper<Platform> {
}
