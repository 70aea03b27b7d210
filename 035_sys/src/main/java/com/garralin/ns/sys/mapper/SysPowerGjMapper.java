/*
 * Mapper for SysPowerGj rows with BaseMapper CRUD plus one paged query that returns SysPowerGjDTO.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.domain.SysPowerGj;
import com.garralin.ns.sys.dto.SysPowerGjDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * queryPage 的 SQL 依赖资源表（名称、类别、安全级别），未随代码给出
 */
@Mapper
public interface SysPowerGjMapper extends BaseMapper<SysPowerGj> {

    IPage<SysPowerGjDTO> queryPage(Page<SysPowerGjDTO> page, @Param("relationId") String relationId, @Param("name") String name, @Param("lb") String lb, @Param("aqjb") String aqjb);
}
