/*
 * MyBatis mapper that gives MyBatis-Plus's generic CRUD operations on TbUpdateRecord rows, found
 * through the @Mapper scan.
 */
package com.garralin.ns.smart.update.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.update.entity.TbUpdateRecord;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TbUpdateRecordMapper extends BaseMapper<TbUpdateRecord> {
}
