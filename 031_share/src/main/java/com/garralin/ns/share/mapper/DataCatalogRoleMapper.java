/*
 * Exposes only the inherited BaseMapper CRUD for DataCatalogRole and declares no custom queries.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.DataCatalogRole;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DataCatalogRoleMapper extends BaseMapper<DataCatalogRole> {
}
