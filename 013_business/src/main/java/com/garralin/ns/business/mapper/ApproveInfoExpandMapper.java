package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ApproveInfoExpand;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台审批信息扩展数据 Mapper接口
 */
@Mapper
public interface ApproveInfoExpandMapper extends BaseMapper<ApproveInfoExpand> {
}
