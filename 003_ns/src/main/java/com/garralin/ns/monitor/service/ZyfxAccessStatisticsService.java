/*
 * Declares the monitoring statistics operations on top of IService. It covers paged service, user
 * and application lists, access statistics and records, dashboard summaries, exception charts and
 * rankings, resource counts, service-type statistics, hiding entries, and export of service
 * statistics to an HTTP response. Time arguments are Long values here, while the mapper takes Date
 * or Long depending on the query.
 */
package com.garralin.ns.monitor.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.dto.result.AuthorizerResultDTO;
import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * The paged list methods take boxed Integer page values, so null can reach them.
 */
public interface ZyfxAccessStatisticsService extends IService<ZyfxAccessStatistics> {
    /**
     * strTime comes before endTime in this parameter list, so the range is passed in start, end
     * order.
     */
    IPage<ZyfxAccessStatistics> queryServiceList(Integer pageNum, Integer pageSize, String keyWord, Integer status, Integer resourceType,
                                                 Long strTime, Long endTime, String resourceCategory, String sortField, String sortOrder) throws Exception;

    /**
     * Uses the same start-before-end order as queryServiceList.
     */
    IPage<AuthorizerResultDTO> queryUserList(Integer pageNum, Integer pageSize, String authorizerName, Integer status, Integer authorizerType,
                                     Long strTime, Long endTime, String sortField, String sortOrder) throws Exception;

    /**
     * Also start-before-end. Unlike queryUserList, there is no authorizerType filter.
     */
    IPage<AuthorizerResultDTO> queryApplicationList(Integer pageNum, Integer pageSize, String authorizerName, Integer status, Long strTime,
                                                    Long endTime, String sortField, String sortOrder) throws Exception;

    /**
     * Both this method and queryAccessRecord take all their criteria in one MonitorSearchDTO and
     * return a raw IPage.
     */
    IPage queryAccessStatis(MonitorSearchDTO monitorSearchDTO) throws Exception;

    IPage queryAccessRecord(MonitorSearchDTO monitorSearchDTO) throws Exception;

    /**
     * Returns a fastjson JSONObject, unlike the Map results used by most dashboard methods.
     */
    JSONObject statistics() throws Exception;

    Map<String, Object> getAccessStatis() throws Exception;

    /**
     * Returns a single boxed Integer total, so the result can be null.
     */
    Integer queryExceptionTotalNumber() throws Exception;

    /**
     * token is passed on to look up each caller's user record.
     */
    Map<String, Long> getHotSpotAreatatis(String token) throws Exception;

    /**
     * Returns response-time statistics as a map, and getFlowStatis returns a raw List.
     */
    Map<String, Object> getResponseStatis() throws Exception;

    List getFlowStatis() throws Exception;

    /**
     * Unlike most methods here, this declares no checked exception; limit caps the number of
     * entries returned.
     */
    List<Map<String, Object>> queryActiveAuthorizer(Integer accessType, Integer limit);

    /**
     * Declares a concrete HashMap return rather than Map.
     */
    HashMap<String, Object> countResource(Integer precision) throws Exception;

    /**
     * Combines precision, a startTime to endTime window and a type in one call.
     */
    Map<String, Object> getServiceStatisByCatalog(Integer precision, Long startTime, Long endTime, Integer type) throws Exception;

    /**
     * Both this method and getNumByMapServiceType take precision alone.
     */
    Map<String, Object> getNumByServiceType(Integer precision) throws Exception;

    Map<String, Object> getNumByMapServiceType(Integer precision) throws Exception;

    /**
     * Adds a result limit and a strTime to endTime window to the precision filter.
     */
    Map<String, Object> getHotServiceByServiceType(Integer precision, Integer limit, Long strTime, Long endTime) throws Exception;

    /**
     * Takes no time argument, unlike queryExceptionChat, which takes a Long accessTime.
     */
    Map<String, Object> queryExceptionByNow();

    List queryExceptionChat(Long accessTime);

    /**
     * Returns a loosely typed List<Object>.
     */
    List<Object> queryExceptionType();

    /**
     * 获取日志统计列表
     *
     * @param size                            数量
     * @param type                            服务/用户/应用
     * @param accessTime                      访问时间
     * @return List
     */
    List queryExceptionListSort(Integer size, Integer type, Long accessTime) throws Exception;

    /**
     * 获取总访问次数
     *
     * @param type 资源类型
     * @return Map
     */
    Map<String, Object> queryAccesscount(Integer type);

    /**
     * Takes id and type as Strings and returns the affected statistics rows.
     */
    List<ZyfxAccessStatistics> addHide(String id, String type) throws Exception;

    /**
     * Takes one log id and returns a boolean outcome rather than rows.
     */
    boolean addEsHide(String logId) throws Exception;

    /**
     * Writes the export straight into the servlet response for the startTime to endTime window and
     * returns nothing.
     */
    void exportServiceStatistics(HttpServletResponse response, Long startTime, Long endTime) throws Exception;
}
