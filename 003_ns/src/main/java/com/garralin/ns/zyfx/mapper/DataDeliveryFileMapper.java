/*
 * MyBatis-Plus mapper that adds a lookup of DataDeliveryFile rows by form id to the CRUD inherited
 * from BaseMapper.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.DataDeliveryFile;

import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataDeliveryFileMapper extends BaseMapper<DataDeliveryFile> {

    List<DataDeliveryFile> getDataByFormId(@Param("formId") String formId);
}
