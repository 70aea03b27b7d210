/*
 * MyBatis-Plus mapper for ConcurrentCheck. BaseMapper supplies the CRUD, and two extra queries
 * each return a single column-to-value map.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.ConcurrentCheck;

import java.util.Date;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ConcurrentCheckMapper extends BaseMapper<ConcurrentCheck> {

    Map<String, Object> concurrentSurvey(@Param("check") ConcurrentCheck check);

    /**
     * begin and end bound the time range that the bar-graph figures are drawn from.
     */
    Map<String, Object> concurrentSurveyShowBarGraph(@Param("begin") Date begin, @Param("end") Date end);
}
