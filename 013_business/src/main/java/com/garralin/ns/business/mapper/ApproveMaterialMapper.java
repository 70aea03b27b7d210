package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ApproveMaterial;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台审批材料 Mapper接口
 */
@Mapper
public interface ApproveMaterialMapper extends BaseMapper<ApproveMaterial> {
}
