package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ApproveFlowchart;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台审批流程图 Mapper接口
 */
@Mapper
public interface ApproveFlowchartMapper extends BaseMapper<ApproveFlowchart> {
}
