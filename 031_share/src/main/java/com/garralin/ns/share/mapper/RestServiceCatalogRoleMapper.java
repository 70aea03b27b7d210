/*
 * Exposes only the inherited BaseMapper CRUD for RestServiceCatalogRole and declares no custom
 * statements.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.RestServiceCatalogRole;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface RestServiceCatalogRoleMapper extends BaseMapper<RestServiceCatalogRole> {
}
