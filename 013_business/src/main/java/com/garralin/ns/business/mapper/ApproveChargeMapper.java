package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ApproveCharge;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台审批收费标准 Mapper接口
 */
@Mapper
public interface ApproveChargeMapper extends BaseMapper<ApproveCharge> {
}
