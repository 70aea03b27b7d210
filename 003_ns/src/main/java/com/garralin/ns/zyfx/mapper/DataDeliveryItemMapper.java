/*
 * MyBatis-Plus mapper for DataDeliveryItem that adds a bulk delete by form ids and a lookup by a
 * single form id to BaseMapper CRUD.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.DataDeliveryItem;

import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataDeliveryItemMapper extends BaseMapper<DataDeliveryItem> {

    /**
     * The int result is the number of rows deleted.
     */
    int deleteByFormIds(@Param("formIds") List<String> formIds);

    List<DataDeliveryItem> getDataByFormId(@Param("formId") String formId);
}
