/*
 * Adds to BaseMapper one query that returns an Integer sort value for a ServiceCatalog's catalog
 * type.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.ServiceCatalog;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("ServiceCatalogMapper")
public interface ServiceCatalogMapper extends BaseMapper<ServiceCatalog> {
    Integer querySortByCatalogType(ServiceCatalog serviceCatalog);
}
