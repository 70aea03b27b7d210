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
     * Overloads return the whole config, the config per plan, or the config per plan and layers.
     */
    List<Map<String, Object>> getCloudQueryConfig(String planId) throws Exception;
    List<Map<String, Object>> getCloudQueryConfig(String planId,String layers) throws Exception;

    /**
     * LinkedHashMap keeps groups in insertion order.
     */
    LinkedHashMap<String,List<CloudQueryItemSj>> getCloudQueryMeta() throws Exception;
    JSONArray getCloudRuleMeta() throws Exception;

    /**
     * type is a String here, not the Integer used by other services.
     */
    JSONArray getCloudQueryInfo(String cloudId, String type);

    JSONObject getResultDetail(String requestId);

    JSONObject getRuleResultDetail(String requestId);


    /**
     * Takes a token and returns nothing, so only later reads show the effect.
     */
    void updateCloudQueryConfig(String token);

    JSONObject  resetCloudQuery(String planId,String cloudId);

    JSONArray getProvincialImages(String cloudId,String servicecode);

    /**
     * startTime and endTime are plain Strings, so the signature enforces no format.
     */
    Map<String, Object> statisticsByServiceName(String serviceCode, String startTime, String endTime);

    /**
     * Takes a List of requestIds, unlike the combined service, which takes one String.
     */
    Map<String,Integer> getRecordStateByRequestIds( List<String> requestIds) throws Exception;

    String sendCloudRule(Map<String, Object> reqParams) throws Exception;
}
