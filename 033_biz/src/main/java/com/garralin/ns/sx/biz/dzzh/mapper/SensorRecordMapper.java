package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.SensorRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * 监测仪器历史记录
 */

@Mapper
public interface SensorRecordMapper extends BaseMapper<SensorRecord> {
}
