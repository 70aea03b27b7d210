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

public interface ZyfxAccessStatisticsService extends IService<ZyfxAccessStatistics> {
    /**
     * endTime comes before startTime in this parameter list. Passing them in start, end order
     * silently swaps the range.
     */
    IPage<ZyfxAccessStatistics> queryServiceList(Integer pageNum, Integer pageSize, String keyWord, Integer serviceType, Integer precision,
                                                 Long endTime, Long startTime, String serviceSubType, String resourceUrl, String serviceClass) throws Exception;

    /**
     * Uses the same end-before-start order as queryServiceList.
     */
    IPage<AuthorizerResultDTO> queryUserList(Integer pageNum, Integer pageSize, String authorizerName, Integer resourceType, Integer authorizerType,
                                     Long endTime, Long startTime, String serviceName, String resourceId) throws Exception;

    /**
     * Also end-before-start. Unlike queryUserList, there is no authorizerType filter.
     */
    IPage<AuthorizerResultDTO> queryApplicationList(Integer pageNum, Integer pageSize, String authorizerName, Integer resourceType, Long endTime,
                                                    Long startTime, String serviceName, String resourceId) throws Exception;

    /**
     * Raw IPage, so the record type is not fixed by the signature and callers must know it.
     */
    IPage queryAccessStatis(MonitorSearchDTO monitorSearchDTO) throws Exception;

    IPage queryAccessRecord(MonitorSearchDTO monitorSearchDTO) throws Exception;

    JSONObject statistics() throws Exception;

    Map<String, Object> getAccessStatis() throws Exception;

    Integer queryExceptionTotalNumber() throws Exception;

    /**
     * precision is a String here but an Integer in the other methods.
     */
    Map<String, Long> getHotSpotAreatatis(String precision) throws Exception;

    Map<String, Object> getResponseStatis() throws Exception;

    List getFlowStatis() throws Exception;

    /**
     * Unlike the mapper query of the same name, no precision argument is taken.
     */
    List<Map<String, Object>> queryActiveAuthorizer(Integer accessType, Integer limit);

    /**
     * Returns the concrete HashMap type rather than Map.
     */
    HashMap<String, Object> countResource(Integer serviceType) throws Exception;

    Map<String, Object> getServiceStatisByCatalog(Integer serviceType, Long startTime, Long endTime, Integer limit) throws Exception;

    Map<String, Object> getNumByServiceType(Integer precision) throws Exception;

    Map<String, Object> getNumByMapServiceType(Integer precision) throws Exception;

    Map<String, Object> getHotServiceByServiceType(Integer precision, Integer limit, Long strTime, Long endTime) throws Exception;

    Map<String, Object> queryExceptionByNow();

    List queryExceptionChat(Long accessTime);

    List<Object> queryExceptionType();

    /**
     * 获取日志统计列表
     *
     * @param serviceType                     服务类型
     * @param limit                           数量
     * @param accessTime                      访问时间
     * @return List
     */
    List queryExceptionListSort(Integer serviceType, Integer limit, Long accessTime) throws Exception;

    /**
     * 获取总访问次数
     *
     * @param precision 精度
     * @return Map
     */
    Map<String, Object> queryAccesscount(Integer precision);

    List<ZyfxAccessStatistics> addHide(String id, String isHide) throws Exception;

    boolean addEsHide(String objectId) throws Exception;

    /**
     * Writes the export into the servlet response rather than returning it.
     */
    void exportServiceStatistics(HttpServletResponse response, Long startTime, Long endTime) throws Exception;
}
