/*
 * BaseMapper CRUD for user collections, plus one count filtered by user, type and catalog. The
 * boxed Integer return lets a null result through without an unboxing error.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.RestServiceUserCollection;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceUserCollectionMapper extends BaseMapper<RestServiceUserCollection> {

    Integer getCountByTypeAndCatalogId(@Param("userId") String userId, @Param("type") Integer type, @Param("catalogId") String catalogId);
}
