package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.DeviceRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * 摄像头历史记录
 */

@Mapper
public interface DeviceRecordMapper extends BaseMapper<DeviceRecord> {
}
