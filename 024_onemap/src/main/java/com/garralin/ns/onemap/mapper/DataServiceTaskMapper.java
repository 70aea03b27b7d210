/*
 * Pages DataServiceTask records by a BizRequestParamDTO and lists strings by an Integer type, on
 * top of inherited BaseMapper CRUD.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.entity.DataServiceTask;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("DataServiceTaskMapper")
public interface DataServiceTaskMapper extends BaseMapper<DataServiceTask> {
    /**
     * Passing the Page first lets MyBatis-Plus paginate the result and fill its totals.
     */
    IPage<DataServiceTask> searchDataServiceTaskPage(Page<DataServiceTask> page, @Param("bizRequestParamDTO") BizRequestParamDTO bizRequestParamDTO);

    /**
     * Returns plain strings rather than tasks, and the SQL refers to the Integer argument as type.
     */
    List<String> listDataServiceTaskByDepartment(@Param("type") Integer type);

    List<String> listDataServiceTaskByUserName(@Param("type") Integer type);
}
