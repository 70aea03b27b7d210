/*
 * MyBatis-Plus mapper that gives TbZNCXTableField BaseMapper CRUD, plus one row query keyed by an
 * app catalog id and a resource node id.
 */
package com.garralin.ns.onemap.zncx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 指南查询查询表字段 Mapper 接口
 * </p>
 */
@Repository
@Mapper
public interface TbZNCXTableFieldMapper extends BaseMapper<TbZNCXTableField> {
    List<Map<String,Object>> queryAppNodeId(@Param("appCatalogId")String appCatalogId,
                                            @Param("resNodeId")String resNodeId);
}
