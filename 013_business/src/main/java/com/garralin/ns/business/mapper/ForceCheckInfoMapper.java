package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ForceCheckInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务强检信息表 Mapper接口
 */
@Mapper
public interface ForceCheckInfoMapper extends BaseMapper<ForceCheckInfo> {
}
