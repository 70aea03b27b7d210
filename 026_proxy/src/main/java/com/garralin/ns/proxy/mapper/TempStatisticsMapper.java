package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.TempStatistics;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Mapper
@Component("TempStatisticsMapper")
public interface TempStatisticsMapper extends BaseMapper<TempStatistics> {


    int updateTemp(TempStatistics tempStatistics);
    /**
     * Removes every row of tb_proxy_temp_statistics in one statement, with no condition.
     */
    @Update("truncate table tb_proxy_temp_statistics")
    void ClearAll();
}
