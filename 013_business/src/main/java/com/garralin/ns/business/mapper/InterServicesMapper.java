package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.InterServices;

import org.apache.ibatis.annotations.Mapper;

/**
 * 接口服务信息 Mapper接口
 */
@Mapper
public interface InterServicesMapper extends BaseMapper<InterServices> {
}
