package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.ApproveFaq;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台审批常见问题解答 Mapper接口
 */
@Mapper
public interface ApproveFaqMapper extends BaseMapper<ApproveFaq> {
}
