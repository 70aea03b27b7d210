package com.garralin.ns.smart.znts.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.dto.AppCloudQueryParam;
import com.garralin.ns.smart.znts.dto.WebCloudQueryParam;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * National cloud query operations. Most methods can throw checked exceptions.
 */
public interface NationalCloudQueryService {

    String sendCloudQuery(WebCloudQueryParam cloudQueryParam) throws Exception;

    JSONObject sendAppCloudQuery(AppCloudQueryParam appCloudQueryParam) throws Exception;

    String getResultDetailUrl(String requestId, String type) throws Exception;

    /**
     * Needs only requestId, unlike getResultDetailUrl, which also takes type.
     */
    JSONObject getResultDetail(String requestId) throws Exception;

    /**
     * 国家级的dtsp服务资源，名称id 列表
     * @return
     */
    List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception;
    /**
     * Overloads take either displaySet alone or userId plus displaySet. LinkedHashMap keeps groups in
     * insertion order.
     */
    LinkedHashMap<String,List<CloudQueryItem>> getCloudMeta(Integer displaySet) throws Exception;

    /**
     * 根据获取可查询的dtsp服务
     * @param userId
     * @return
     */
    LinkedHashMap<String ,List<CloudQueryItem>> getCloudMeta(String userId,Integer displaySet) throws  Exception;

    /**
     * 获取应用级可以查询国家级和省级的资源列表
     * @param planId 方案id
     * @return 可查询的资源列表
     */
    List<Map<String, Object>> getCloudList(String planId) throws Exception;

    /**
     * 批量查询云查询状态
     *
     * @param requestIds
     * @return
     * @throws Exception
     */
    Map<String,Integer> getRecordStateByRequestIds(List<String> requestIds) throws Exception;
}
