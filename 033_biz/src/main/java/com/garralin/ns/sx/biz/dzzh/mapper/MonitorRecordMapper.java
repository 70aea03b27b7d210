package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.MonitorRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * 地灾综合监测设备历史记录
 */

@Mapper
public interface MonitorRecordMapper extends BaseMapper<MonitorRecord> {
}
