package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.CloudreveRelation;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 用户信息关联表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Component("CloudreveRelationMapper")
public interface CloudreveRelationMapper extends BaseMapper<CloudreveRelation> {

}
