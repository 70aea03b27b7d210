/*
 * Adds to BaseMapper's generic CRUD a query that lists the SpecialStatTable rows of one model,
 * bound as modelId.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.SpecialStatTable;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("SpecialStatTableMapper")
public interface SpecialStatTableMapper extends BaseMapper<SpecialStatTable> {
    List<SpecialStatTable> searchByModelId(@Param("modelId") String modelId);
}
