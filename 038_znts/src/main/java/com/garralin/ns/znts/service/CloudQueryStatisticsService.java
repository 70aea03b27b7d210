package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryStatistics;

/**
 * <p>
 * 统计数据 服务类
 * </p>
 *
 */
public interface CloudQueryStatisticsService extends IService<CloudQueryStatistics> {

    /**
     * cloudType is a nullable Integer.
     */
    CloudQueryStatistics getLatest(String itemId, String userId, Integer cloudType);

    void addStatistics(CloudQueryStatistics statistics);

    /**
     * pageNum is a String, not an int; the Object result must be cast by callers.
     */
    Object queryByDataId(String dataId, String userId, String pageNum, boolean exported,Integer flag,String serviceName);

    String exportPdf(String userName, String userId, String dataId, String name);
}
