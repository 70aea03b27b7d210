/*
 * Adds two statements to the BaseMapper CRUD for DataUpInfo: one lists rows by a type string, the
 * other sets one row's Integer state by its id.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.DataUpInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 向各个节点上报数据的对象
 */

@Mapper
public interface DataUpInfoMapper extends BaseMapper<DataUpInfo> {
    List<DataUpInfo> queryByType(@Param("type") String type);
    void updateState(@Param("state")Integer state,@Param("id") String id);
}
