/*
 * BaseMapper CRUD for RestService, plus a filtered page, distinct values of a chosen column and
 * two access counters. Unlike the data and analysis mappers, its searches take no list of ids.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.entity.RestService;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceMapper extends BaseMapper<RestService> {

    IPage<RestService> searchPage(Page<RestService> page, @Param("params") RestServiceInfoQueryParams params);

    List<String> searchDistinctValues(@Param("column") String column, @Param("params") RestServiceInfoQueryParams params);

    int getTodayAccessCount();

    int getAccessCount();
}
