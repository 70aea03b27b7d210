/*
 * Entry points for a combined cloud query: sending web and app requests, fetching a result-detail
 * URL by request id and type, listing query nodes for a display setting, and reporting record
 * states. It is a plain interface rather than a MyBatis-Plus service, and every method declares
 * Exception.
 */
package com.garralin.ns.smart.znts.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.dto.AppCloudQueryParam;
import com.garralin.ns.smart.znts.dto.WebCombineCloudQueryParam;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;

import java.util.List;
import java.util.Map;

public interface CombineCloudQueryService {

    String sendCloudQuery(WebCombineCloudQueryParam param) throws Exception;

    JSONObject sendAppCloudQuery(AppCloudQueryParam appCloudQueryParam) throws Exception;

    String getResultDetailUrl(String requestId, String type) throws Exception;

    List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception;

    /**
     * requestId is one request here, while the national and provincial services take a
     * List.
     */
    Map<String, Integer> getRecordStateByRequestIds(String requestId) throws Exception;
}
