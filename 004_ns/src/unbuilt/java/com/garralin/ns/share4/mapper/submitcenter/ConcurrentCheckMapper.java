/*
 * MyBatis-Plus mapper for ConcurrentCheck with two summary queries whose rows come back in a map
 * keyed by each row's type, registered under an explicit bean name.
 */
package com.garralin.ns.share4.mapper.submitcenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentCheck;

import java.util.Date;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ConcurrentCheckMapper")
public interface ConcurrentCheckMapper extends BaseMapper<ConcurrentCheck> {

    /**
     * Rows that share a type collapse into one map entry.
     */
    @MapKey("type")
    Map<String,Object> concurrentSurvey(@Param("concurrentCheck") ConcurrentCheck conCheck);

    @MapKey("type")
    Map<String,Object> concurrentSurveyShowBarGraph(@Param("begin") Date begin, @Param("end") Date end);
}
