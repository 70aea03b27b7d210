/*
 * Gives AccessStatistics entities the inherited MyBatis-Plus CRUD methods only;
 * AccessStatisticsServiceImpl builds its service layer on this mapper.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.AccessStatistics;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("AccessStatisticsMapper")
public interface AccessStatisticsMapper extends BaseMapper<AccessStatistics> {


}
