/*
 * Works with the provincial cloud query service: sending queries, reading and refreshing its
 * configuration, fetching info, images and statistics, and resetting a query.
 */
package com.garralin.ns.znts.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface ProvincialCloudQueryService {

    String sendCloudQuery(Map<String, Object> params) throws Exception;

    List<Map<String, Object>> getCloudQueryConfig() throws Exception;

    /**
     * Like resetCloudQuery and getProvincialImages, this pairs a query id with a serviceId.
     */
    JSONArray getCloudQueryInfo(String id, String serviceId);

    void updateCloudQueryConfig();

    JSONObject resetCloudQuery(String id,String serviceId);

    JSONArray getProvincialImages(String id, String serviceId);

    Map<String,Object> statisticsByServiceName(String serviceName, String serviceId,String analysisResult);
}
