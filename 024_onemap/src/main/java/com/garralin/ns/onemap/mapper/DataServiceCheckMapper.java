/*
 * Exposes only inherited BaseMapper CRUD for DataServiceCheck, registered as bean
 * DataServiceCheckMapper, adding no custom query methods.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.DataServiceCheck;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("DataServiceCheckMapper")
public interface DataServiceCheckMapper extends BaseMapper<DataServiceCheck> {
}
