/*
 * BaseMapper CRUD for RestAnalysisService, plus a paged search, distinct values, group names, two
 * access counters and a catalog lookup. RestDataServiceMapper declares the same shape for
 * RestDataService.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.entity.RestAnalysisService;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestAnalysisServiceMapper extends BaseMapper<RestAnalysisService> {

    IPage<RestAnalysisService> searchPage(Page<RestAnalysisService> page, @Param("params") RestServiceInfoQueryParams params, @Param("ids") List<String> ids);

    /**
     * Takes the same params and ids filters as searchPage, plus a column name, and returns plain
     * strings rather than entities.
     */
    List<String> searchDistinctValues(@Param("column") String column, @Param("params") RestServiceInfoQueryParams params, @Param("ids") List<String> ids);

    List<String> searchAllGroups();

    int getTodayAccessCount();

    int getAccessCount();

    List<RestAnalysisService> getRestAnalysisServiceListByCatalogIdAndType(@Param("catalogId") String catalogId);
}
