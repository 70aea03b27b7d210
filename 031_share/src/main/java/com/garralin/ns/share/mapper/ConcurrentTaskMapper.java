/*
 * MyBatis-Plus mapper for ConcurrentTask with BaseMapper CRUD plus one paged query. The Page
 * argument lets the pagination interceptor add the limit and the total count, and the filled page
 * is returned.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.entity.ConcurrentTask;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ConcurrentTaskMapper extends BaseMapper<ConcurrentTask> {

    IPage<ConcurrentTask> queryConcurrentTaskPage(Page<ConcurrentTask> page, @Param("task") ConcurrentTask task);
}
