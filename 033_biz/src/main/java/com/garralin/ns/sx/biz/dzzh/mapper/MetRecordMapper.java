package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * 气象站历史记录
 */

@Mapper
public interface MetRecordMapper extends BaseMapper<MetRecord> {
}
