package com.garralin.ns.smart.znts.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface ProvincialCloudQueryService {
    /**
     * Parameters arrive as a loose map, so their keys are not checked by the compiler.
     */
    String sendCloudQuery(Map<String, Object> reqParams) throws Exception;

    List<Map<String, Object>> getCloudQueryConfig() throws Exception;

    /**
     * Overloads return the whole config, the config per plan, or the config per plan or user.
     */
    List<Map<String, Object>> getCloudQueryConfig(String planId) throws Exception;
    List<Map<String, Object>> getCloudQueryConfig(String planId,String userId) throws Exception;

    /**
     * LinkedHashMap keeps groups in insertion order.
     */
    LinkedHashMap<String,List<CloudQueryItemSj>> getCloudQueryMeta() throws Exception;
    JSONArray getCloudRuleMeta() throws Exception;

    /**
     * Marks the cloudId record finished once every result has status 1.
     */
    JSONArray getCloudQueryInfo(String cloudId, String serviceId);

    JSONObject getResultDetail(String requestId);

    JSONObject getRuleResultDetail(String ruleId);


    /**
     * Takes a plan id and returns nothing, so only later reads show the effect.
     */
    void updateCloudQueryConfig(String planId);

    JSONObject  resetCloudQuery(String id,String serviceId);

    JSONArray getProvincialImages(String cloudId,String serviceId);

    /**
     * The chart config is cached by serviceName; serviceId is used only on a cache miss.
     */
    Map<String, Object> statisticsByServiceName(String serviceName, String serviceId, String analysisResult);

    /**
     * Takes a List of requestIds, unlike the combined service, which takes one String.
     */
    Map<String,Integer> getRecordStateByRequestIds( List<String> requestIds) throws Exception;

    String sendCloudRule(Map<String, Object> reqParams) throws Exception;
}
