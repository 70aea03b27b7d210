/*
 * Reads catalog schemes: a list for one catalogType, and a count that matches a scheme object's
 * fields.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("OneMapCatalogSchemeMapper")
public interface OneMapCatalogSchemeMapper extends BaseMapper<OneMapCatalogScheme> {
    List<OneMapCatalogScheme> getCatalogSchemeList(@Param("catalogType") Integer catalogType);

    Integer getCountByCatalogType(OneMapCatalogScheme catalogScheme);
}
