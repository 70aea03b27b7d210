/*
 * Adds three custom queries over DataService, all filtered by one DataServiceParamDTO, on top of
 * inherited BaseMapper CRUD. Their SQL is bound by statement ids matching these method names.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.dto.service.DataServiceParamDTO;
import com.garralin.ns.onemap.entity.DataService;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("DataServiceMapper")
public interface DataServiceMapper extends BaseMapper<DataService> {
    /**
     * Passing the Page first lets the MyBatis-Plus pagination plugin apply limits and fill the
     * totals.
     */
    IPage<DataService> searchDataServicePage(Page<DataService> page, @Param("dataServiceParamDTO") DataServiceParamDTO dataServiceParamDTO);

    /**
     * Uses the same filter without paging.
     */
    List<DataService> searchDataServiceList(@Param("dataServiceParamDTO")DataServiceParamDTO dataServiceParamDTO);

    /**
     * Returns strings, not entities, and the SQL refers to the filter as dataServiceParamDTO.
     */
    List<String> searchFieldCount(@Param("dataServiceParamDTO")DataServiceParamDTO dataServiceParamDTO);

}
