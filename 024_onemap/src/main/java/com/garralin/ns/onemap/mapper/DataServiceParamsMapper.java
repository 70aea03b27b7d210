/*
 * Adds, on top of DataServiceParams CRUD, a lookup of region names from a list of codes and a
 * fetch of params by task id.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.DataServiceParams;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("DataServiceParamsMapper")
public interface DataServiceParamsMapper extends BaseMapper<DataServiceParams> {
    List<String> getRegionNamesByCodes(@Param("codes") List<String> codes);
    List<DataServiceParams> lists(@Param("taskId") String taskId);
}
