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
    CloudQueryStatistics getLatest(String dataId, String userId,Integer type);

    /**
     * 添加统计结果
     * @param cloudQueryStatistics
     */
    void addStatistics(CloudQueryStatistics cloudQueryStatistics);

    /**
     * dataId, userId, planId and cloudId together pick the statistics. isBroken is primitive, so
     * it is always set.
     */
    Object queryByDataId(String dataId, String userId, String planId, boolean isBroken, Integer type, String cloudId);


    /**
     * The caller supplies baseUrl. The result is returned as a String.
     */
    String exportPdf(String planId, String dataId, String userId, String baseUrl);
}
