/*
 * MyBatis-Plus mapper for DataDelivery records. It provides a filtered page search, yearly
 * statistics for totals, units, projects and counts, chart and table data, detail and file
 * lookups, and per-year sequence numbers. Most statistic methods take a year filter. Paged methods
 * take a Page whose current page and size drive the pagination.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.DataDelivery;

import java.util.List;
import java.util.Set;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.zyfx.domain.DataDeliveryFile;
import com.garralin.ns.zyfx.dto.ChartPieDTO;
import com.garralin.ns.zyfx.dto.DeliveryNumberDTO;
import com.garralin.ns.zyfx.dto.RestServiceDeliveryQueryParams;
import com.garralin.ns.zyfx.dto.ShareExDeliveryDTO;
import com.garralin.ns.zyfx.dto.ShareExDeliveryParams;
import com.garralin.ns.zyfx.dto.ShareExLineChartDTO;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataDeliveryMapper extends BaseMapper<DataDelivery> {

    /**
     * The filter object is reachable in the statement under the name params.
     */
    IPage<DataDelivery> searchPage(Page<DataDelivery> page, @Param("params") RestServiceDeliveryQueryParams params);

    /** 汇交数据总量（year 为空时全部年份） */
    Double queryDeliveryCount(@Param("year") Integer year);

    Integer queryDeliveryUnitCount(@Param("year") Integer year);

    Integer queryDeliveryNum(@Param("year") Integer year);

    /**
     * Unlike the other count methods, this one takes no year.
     */
    Integer queryDeliveryNumByToday();

    Integer queryDeliveryProjectCount(@Param("year") Integer year);

    List<ChartPieDTO> queryShareExDeliveryChartData(@Param("groupBy") String groupBy, @Param("year") Integer year);

    IPage<ShareExDeliveryDTO> queryShareExDeliveryTableData(Page<ShareExDeliveryDTO> page, @Param("params") ShareExDeliveryParams params);

    List<ShareExLineChartDTO> queryShareExDeliveryLineChartData(@Param("year") Integer year);

    /**
     * Fetches one delivery by id, and the files of that delivery come from
     * queryShareExDeliveryFiles with the same id.
     */
    DataDelivery queryShareExDeliveryInfoDetails(@Param("id") String id);

    List<DataDeliveryFile> queryShareExDeliveryFiles(@Param("id") String id);

    /** 各年份已用的最大汇交序号（该年汇交条数） */
    List<DeliveryNumberDTO> getDeliveryNumber(@Param("years") Set<Integer> years);

    /**
     * The result is a boxed Integer array, so its elements can be null.
     */
    Integer[] queryDeliveryYears();
}
