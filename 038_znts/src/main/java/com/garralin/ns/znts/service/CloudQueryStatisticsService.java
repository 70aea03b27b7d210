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
     * type is a nullable Integer.
     */
    CloudQueryStatistics getLatest(String taskId, String dataId, Integer type);

    void addStatistics(CloudQueryStatistics statistics);

    /**
     * requestId may be blank; the Object result must be cast by callers.
     */
    Object queryByDataId(String dataId, String taskId, String requestId, boolean update,Integer type,String param);

    String exportPdf(String requestId, String templateId, String jsonParam, String nodeId);
}
