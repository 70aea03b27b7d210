/*
 * MyBatis-Plus mapper for CloudQueryRecordNew rows, adding a list lookup by task id bound through
 * @Param as taskId.
 */
package com.garralin.ns.smart.zntsnew.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CloudQueryRecordNewMapper extends BaseMapper<CloudQueryRecordNew> {

    List<CloudQueryRecordNew> queryByTaskId(@Param("taskId") String taskId);
}
