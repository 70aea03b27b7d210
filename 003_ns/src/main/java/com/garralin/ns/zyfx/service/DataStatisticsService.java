package com.garralin.ns.zyfx.service;

import com.garralin.ns.zyfx.dto.DataOverviewDTO;

import java.util.List;
import java.util.Map;

/**
 * Dashboard statistics. dataOverview treats a null unitId as no unit restriction. datasetsStatics
 * takes its type as an int, while datasetsStaticsByType takes the code as a String (2 week, 3
 * month, 4 year).
 */
public interface DataStatisticsService {

    /**
     * 根据单位id进行权限控制，查询总览，如果单位为null，则查看所有
     * @param unitId
     * @return
     */
    DataOverviewDTO dataOverview(String unitId) throws Exception;

    /**
     * 图表展示
     * @param type
     * @param beginTime
     * @param endTime
     * @return
     */
    Map<String, Object> datasetsStatics(int type, String beginTime, String endTime, String objectId) throws Exception;


    /**
     * 图表展示
     * @param type 2 周 3 月 4 年 other 未知 返回超集时间内的
     * @return
     */
    Map<String, Object> datasetsStaticsByType(String type, String objectId) throws Exception;

    /**
     * 数据服务申请量统计
     * @param type:day,周 week,月 month,年 year
     * @return
     */
    List<Map<String, Object>> applyDataStatic(String type, int size) throws Exception;


    /**
     * 数据统计
     * @param unitId:省
     * @return
     */
    List<Map<String, Object>> dataTypeStatic(String unitId) throws Exception;

    /**
     * 申请统计
     * @param unitId
     * @return
     * @throws Exception
     */
    List<Map<String, Object>> applyTypeStatic(String unitId, String unitLevel) throws Exception;

}
