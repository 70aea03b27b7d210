/*
 * MyBatis-Plus mapper for ZyfxCatalogScheme that adds a highest sort order query, which takes no
 * parameters, to BaseMapper CRUD.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ZyfxCatalogSchemeMapper extends BaseMapper<ZyfxCatalogScheme> {

    Integer queryMaxOrder();
}
