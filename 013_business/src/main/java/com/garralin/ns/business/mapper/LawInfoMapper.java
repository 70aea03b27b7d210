package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.LawInfo;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台基础法律信息 Mapper接口
 */
@Mapper
public interface LawInfoMapper extends BaseMapper<LawInfo> {
}
