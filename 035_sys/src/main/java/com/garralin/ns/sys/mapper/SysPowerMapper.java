/*
 * SysPower mapper: BaseMapper CRUD plus two list queries that return rows as maps keyed by column
 * name.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sys.domain.SysPower;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * unauthorizedByGZT/CJZX 的 SQL 依赖工作台与场景中心的资源表，未随代码给出
 */
@Mapper
public interface SysPowerMapper extends BaseMapper<SysPower> {

    List<Map<String, Object>> unauthorizedByGZT(@Param("relationtype") String relationtype, @Param("relationid") String relationid, @Param("name") String name);

    List<Map<String, Object>> unauthorizedByCJZX(@Param("relationtype") String relationtype, @Param("relationid") String relationid, @Param("name") String name);
}
