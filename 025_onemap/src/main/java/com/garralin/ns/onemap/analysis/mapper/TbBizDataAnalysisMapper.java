/*
 * MyBatis-Plus mapper that gives CRUD access to TbBizDataAnalysis rows through BaseMapper,
 * registered as a Spring bean under its interface name.
 */
package com.garralin.ns.onemap.analysis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysis;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("TbBizDataAnalysisMapper")
public interface TbBizDataAnalysisMapper extends BaseMapper<TbBizDataAnalysis> {
}
