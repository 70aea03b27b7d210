/*
 * Pages and counts analysis services with MyBatis-Plus; both queries take the same
 * AnalyServiceParamDTO, bound under the name analyServiceParamDTO for the mapped SQL.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.dto.service.AnalyServiceParamDTO;
import com.garralin.ns.onemap.entity.AnalysisService;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("AnalysisServiceMapper")
public interface AnalysisServiceMapper extends BaseMapper<AnalysisService> {
    /**
     * Because a Page is the first argument, the MyBatis-Plus pagination interceptor adds the row
     * limit and fills in the total count.
     */
    IPage<AnalysisService> searchAnalyServicePage(Page<AnalysisService> page, @Param("analyServiceParamDTO") AnalyServiceParamDTO analyServiceParamDTO);

    List<String> searchFieldCount(@Param("analyServiceParamDTO") AnalyServiceParamDTO analyServiceParamDTO);
}
