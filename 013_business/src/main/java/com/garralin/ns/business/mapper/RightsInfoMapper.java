package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.RightsInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台基础权力事项信息 Mapper接口
 */
@Mapper
public interface RightsInfoMapper extends BaseMapper<RightsInfo> {
}
