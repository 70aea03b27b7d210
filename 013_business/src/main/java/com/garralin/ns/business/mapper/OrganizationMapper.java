package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.Organization;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务组织信息 Mapper接口
 */
@Mapper
public interface OrganizationMapper extends BaseMapper<Organization> {
}
