package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryStatistics;

/**
 * 云查询统计服务
 */
public interface CloudQueryStatisticsService extends IService<CloudQueryStatistics> {

    /**
     * 获取本次方案最新的统计
     * @param dataId 云查询的唯一id
     * @return
     */
    CloudQueryStatistics getLatest(String taskId, String dataId,Integer type);

    /**
     * 添加统计结果
     * @param cloudQueryStatistics
     */
    void addStatistics(CloudQueryStatistics cloudQueryStatistics);

    /**
     * dataId, taskId and type together pick the statistics. update is primitive, so
     * it is always set.
     */
    Object queryByDataId(String dataId, String taskId, String requestId, boolean update, Integer type, String param);


    /**
     * The caller supplies templateId. The result is returned as a String.
     */
    String exportPdf(String requestId, String templateId, String jsonParam, String nodeId);
}
