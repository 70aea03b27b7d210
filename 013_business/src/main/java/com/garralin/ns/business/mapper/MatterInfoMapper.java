package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.MatterInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台实施清单基础信息 Mapper接口
 */
@Mapper
public interface MatterInfoMapper extends BaseMapper<MatterInfo> {
}
