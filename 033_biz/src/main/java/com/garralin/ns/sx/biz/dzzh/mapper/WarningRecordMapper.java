/*
 * Gives WarningRecord the MyBatis-Plus BaseMapper CRUD methods and declares nothing more.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.WarningRecord;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface WarningRecordMapper extends BaseMapper<WarningRecord> {


}
