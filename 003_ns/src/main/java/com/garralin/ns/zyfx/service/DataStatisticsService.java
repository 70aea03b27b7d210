package com.garralin.ns.zyfx.service;

import com.garralin.ns.zyfx.dto.DataOverviewDTO;

import java.util.List;
import java.util.Map;

/**
 * Dashboard statistics. dataOverview takes the caller's token. datasetsStatics takes its group
 * type as an int, while datasetsStaticsByType covers groups 1 to 3 and takes only the time format
 * as a String (e.g. YYYY).
 */
public interface DataStatisticsService {

    /**
     * 根据单位id进行权限控制，查询总览，如果单位为null，则查看所有
     * @param token
     * @return
     */
    DataOverviewDTO dataOverview(String token) throws Exception;

    /**
     * 图表展示
     * @param groupType
     * @param staticType
     * @param isApplication
     * @return
     */
    Map<String, Object> datasetsStatics(int groupType, String staticType, String isApplication, String filterParam) throws Exception;


    /**
     * 图表展示
     * @param staticType 时间格式，如 YYYY
     * @return
     */
    Map<String, Object> datasetsStaticsByType(String staticType, String filterParam) throws Exception;

    /**
     * 数据服务申请量统计
     * @param filterParam:过滤条件
     * @return
     */
    List<Map<String, Object>> applyDataStatic(String filterParam, int size) throws Exception;


    /**
     * 数据统计
     * @param filterParam:过滤条件
     * @return
     */
    List<Map<String, Object>> dataTypeStatic(String filterParam) throws Exception;

    /**
     * 申请统计
     * @param filterParam
     * @return
     * @throws Exception
     */
    List<Map<String, Object>> applyTypeStatic(String filterParam, String staticType) throws Exception;

}
