/*
 * Maps access-statistics records and declares the aggregate queries behind the monitoring views:
 * paged authorizer listings, counts by service type, hot-spot, access and response-time
 * statistics, hot services, exception rankings, and totals and top lists of services and callers.
 * The two paged queries take a MyBatis-Plus Page as their first, unannotated argument and return
 * an IPage. The other queries return lists, loosely typed maps or single values. Time filters are
 * java.util.Date in the authorizer, hot-service and exception queries and Long timestamps in the
 * total and most-used queries, so callers convert to whichever form the method takes.
 */
package com.garralin.ns.monitor.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.AuthorizerResultDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessStatistics;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ZyfxAccessStatisticsMapper")
public interface ZyfxAccessStatisticsMapper extends BaseMapper<ZyfxAccessStatistics> {

    IPage<AuthorizerResultDTO> queryAuthorizerList(Page<AuthorizerResultDTO> page, @Param("authorizerName")String authorizerName, @Param("status")Integer status,
                                                   @Param("strTime") Date strTime, @Param("endTime") Date endTime, @Param("userType") Integer userType,
                                                   @Param("precision") Integer precision, @Param("resourceId") String resourceId,
                                                   @Param("resourceType") Integer resource, @Param("resourceCategory") String resourceCategory,
                                                   @Param("sortField") String sortField, @Param("sortOrder") String sortOrder);

    /**
     * Takes the same filters as queryAuthorizerList except userType and resourceCategory, and here
     * the resourceType key is bound from a parameter that shares its name.
     */
    IPage<AuthorizerResultDTO> queryApplicationAuthorizerList(Page<AuthorizerResultDTO> page, @Param("authorizerName")String authorizerName, @Param("status")Integer status,
                                                              @Param("strTime") Date strTime, @Param("endTime") Date endTime, @Param("precision") Integer precision,
                                                              @Param("resourceId") String resourceId, @Param("resourceType") Integer resourceType,
                                                              @Param("sortField") String sortField, @Param("sortOrder") String sortOrder);

    /**
     * Rows come back as maps keyed by the column labels the SQL selects, so readers must use those
     * exact keys; limit caps the row count.
     */
    List<Map<String, Object>> queryActiveAuthorizer(@Param("accessType")Integer accessType, @Param("precision")Integer precision, @Param("limit") Integer limit);

    /**
     * Takes no filter. Because the return type is boxed Integer, a query that yields no row gives
     * null rather than 0.
     */
    Integer statistics();

    /**
     * The group argument selects how the chart rows are grouped, and each row becomes one
     * EchartsResultDTO.
     */
    List<EchartsResultDTO> statisEcharts(@Param("group") Integer group);

    /**
     * Chart rows are restricted to the given serviceType.
     */
    List<EchartsResultDTO> getNumByServiceType(@Param("serviceType")Integer serviceType);

    /**
     * Returns one entity, so the SQL must yield at most one row; MyBatis throws
     * TooManyResultsException if it yields more.
     */
    ZyfxAccessStatistics getNumByMapServiceType(@Param("precision")Integer precision, @Param("serviceType")Integer serviceType);

    /**
     * Takes no filters, and results are returned as entity rows.
     */
    List<ZyfxAccessStatistics> getHotSpotAreatatis();

    /**
     * Takes no filters, and results are returned as entity rows.
     */
    List<ZyfxAccessStatistics> getAccessStatis();

    /**
     * minCosttime and maxCosttime bound the cost-time band whose records are returned.
     */
    List<ZyfxAccessStatistics> getResponseStatis(@Param("minCosttime")Integer minCosttime, @Param("maxCosttime")Integer maxCosttime);

    /**
     * Combines precision, serviceType and a strTime to endTime window, and caps the result at
     * limit rows.
     */
    List<ZyfxAccessStatistics> getHotServiceByServiceType(@Param("precision")Integer precision, @Param("serviceType") Integer serviceType,
                                                          @Param("limit") Integer limit, @Param("strTime")Date strTime, @Param("endTime")Date endTime);

    /**
     * Unlike the range queries, this takes a single accessTime Date rather than a start and end
     * pair.
     */
    List<ZyfxAccessStatistics> queryExceptionListSort(@Param("precision")Integer precision, @Param("accessType")Integer accessType,
                                                      @Param("accessTime")Date accessTime, @Param("limit")Integer limit);

    /**
     * 查询所有服务资源的调用总次数（全量数据）
     * @return
     */
    Long queryTotalAccessCount();

    /**
     * 查询指定时间范围内的所有服务资源调用总次数
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @return
     */
    Long queryTotalAccessCountByTime(@Param("startTime") Long startTime, @Param("endTime") Long endTime);

    /**
     * 查询最常使用的服务资源（按调用次数分组，全量数据）
     * @return
     */
    List<Map<String, Object>> queryMostUsedServices();

    /**
     * 查询指定时间范围内最常使用的服务资源（按调用次数分组）
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @return
     */
    List<Map<String, Object>> queryMostUsedServicesByTime(@Param("startTime") Long startTime, @Param("endTime") Long endTime);

    /**
     * 查询使用最多的调用方（按调用次数分组，全量数据）
     * @return
     */
    List<Map<String, Object>> queryMostUsedCallers();

    /**
     * 查询指定时间范围内使用最多的调用方（按调用次数分组）
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @return
     */
    List<Map<String, Object>> queryMostUsedCallersByTime(@Param("startTime") Long startTime, @Param("endTime") Long endTime);
}
