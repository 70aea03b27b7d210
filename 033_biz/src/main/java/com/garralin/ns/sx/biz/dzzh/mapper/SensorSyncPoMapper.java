/*
 * Gives SensorSyncPo the MyBatis-Plus BaseMapper CRUD methods and declares nothing more.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.SensorSyncPo;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SensorSyncPoMapper extends BaseMapper<SensorSyncPo> {


}
