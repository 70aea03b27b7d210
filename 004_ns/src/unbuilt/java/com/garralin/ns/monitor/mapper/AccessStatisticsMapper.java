/*
 * Reads and aggregates AccessStatistics rows through MyBatis-Plus. BaseMapper supplies the generic
 * CRUD calls, and each declared method is a named statement whose SQL reads its arguments by their
 * @Param names. The paged lookup takes a MyBatis-Plus Page as its first argument; the pagination
 * support fills that page with records and totals and returns it as the IPage. The other methods
 * return plain lists, single rows or a count, with no paging.
 */
package com.garralin.ns.monitor.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.AuthorizerResultDTO;
import com.garralin.ns.monitor.entity.AccessStatistics;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("AccessStatisticsMapper")
public interface AccessStatisticsMapper extends BaseMapper<AccessStatistics> {


    /**
     * 分页查询使用人列表
     * @param page 分页参数
     * @param authorizerName 使用人名称
     * @param status 状态
     * @param strTime 开始时间
     * @param endTime 结束时间
     * @param userType 用户类型
     * @param precision 精度
     * @param resourceId 对应资源id
     * @param resourceType 对应资源类型
     * @return 分页结果
     */
    IPage<AuthorizerResultDTO> queryAuthorizerList(Page<AuthorizerResultDTO> page,
                                                   @Param("authorizerName") String authorizerName,
                                                   @Param("status") Integer status,
                                                   @Param("strTime") Date strTime,
                                                   @Param("endTime") Date endTime,
                                                   @Param("userType") Integer userType,
                                                   @Param("precision") Integer precision,
                                                   @Param("resourceId") String resourceId,
                                                   @Param("resourceType") Integer resourceType);


    /**
     * 查询活跃用户
     * @param limit 前几
     * @param precision 精度
     * @param accessType 访问类型
     */
    List<AuthorizerResultDTO> queryActiveAuthorizer(@Param("accessType") Integer accessType,
                                                    @Param("precision") Integer precision,
                                                    @Param("limit") Integer limit);

    /**
     * Takes no filters, so the statement alone decides what is counted.
     */
    Integer statistics();

    /**
     * Returns chart-ready name/value pairs selected by the group value.
     */
    List<EchartsResultDTO> statisEcharts(@Param("group") Integer group);

    List<EchartsResultDTO> getNumByServiceType(@Param("serviceType") Integer serviceType);

    /**
     * Returns one row rather than a list, so the statement must yield at most one row; MyBatis
     * throws TooManyResultsException if it yields more.
     */
    AccessStatistics getNumByMapServiceType(@Param("precision") Integer precision, @Param("serviceType") Integer serviceType);

    /**
     * limit caps the number of rows returned, and strTime/endTime carry the same names as in
     * queryAuthorizerList.
     */
    List<AccessStatistics> getHotServiceByServiceType(@Param("precision") Integer precision, @Param("serviceType") Integer serviceType, @Param("limit") Integer limit, @Param("strTime") Date strTime, @Param("endTime") Date endTime);

    /**
     * accessTime is a single point in time rather than a range, unlike the strTime/endTime pair
     * above.
     */
    List<AccessStatistics> queryExceptionListSort(@Param("precision") Integer precision, @Param("accessType") Integer accessType, @Param("accessTime") Date accessTime, @Param("limit") Integer limit);

}
