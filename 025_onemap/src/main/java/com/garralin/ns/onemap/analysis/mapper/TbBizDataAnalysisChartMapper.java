/*
 * MyBatis-Plus mapper that gives CRUD access to TbBizDataAnalysisChart rows through BaseMapper,
 * registered as a Spring bean under its interface name.
 */
package com.garralin.ns.onemap.analysis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("TbBizDataAnalysisChartMapper")
public interface TbBizDataAnalysisChartMapper extends BaseMapper<TbBizDataAnalysisChart> {
}
