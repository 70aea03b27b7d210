/*
 * Reads the catalog types of a given type, and an Integer sort value for that type.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.ServiceCatalogType;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ServiceCatalogTypeMapper")
public interface ServiceCatalogTypeMapper extends BaseMapper<ServiceCatalogType> {
    List<ServiceCatalogType> queryByType(@Param("type") Integer type);

    /**
     * Returns an Integer rather than an int, so the result is null when no row comes back.
     */
    Integer querySortByType(@Param("type") Integer type);
}
