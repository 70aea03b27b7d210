/*
 * Maps AutoimportRel rows through MyBatis-Plus, and adds a query for import field relations
 * filtered by id, version and tag.
 */
package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.mdc.domain.AutoimportRel;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AutoimportRelMapper extends BaseMapper<AutoimportRel> {
    public List<AutoimportRel> getImportTableFields(@Param("id") String id, @Param("version") String version, @Param("tag") String tag);
}
