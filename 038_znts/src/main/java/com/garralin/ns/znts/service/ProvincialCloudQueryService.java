package com.garralin.ns.znts.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface ProvincialCloudQueryService {

    /**
     * Parameters arrive as an untyped map, unlike the national service's typed parameter objects.
     */
    String sendCloudQuery(Map<String, Object> params) throws Exception;

    List<Map<String, Object>> getCloudQueryConfig() throws Exception;

    /**
     * Declares no checked exceptions, unlike sendCloudQuery and getCloudQueryConfig.
     */
    JSONArray getCloudQueryInfo(String businessId, String loginName);

    void updateCloudQueryConfig();

    JSONObject resetCloudQuery(String itemId,String loginName);

    JSONArray getProvincialImages(String requestId, String cloudId);

    Map<String,Object> statisticsByServiceName(String provincialServiceName, String itemId,String userId);
}
