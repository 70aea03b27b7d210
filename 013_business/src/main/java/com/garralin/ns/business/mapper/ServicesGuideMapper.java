package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ServicesGuide;

import org.apache.ibatis.annotations.Mapper;

/**
 * 服务指南信息 Mapper接口
 */
@Mapper
public interface ServicesGuideMapper extends BaseMapper<ServicesGuide> {
}
