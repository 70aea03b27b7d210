/*
 * Sends national cloud queries from web or app parameters, builds result detail URLs and fetches
 * query item nodes; each method may throw Exception.
 */
package com.garralin.ns.znts.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.znts.dto.AppCloudQueryParam;
import com.garralin.ns.znts.dto.WebCloudQueryParam;
import com.garralin.ns.znts.entity.CloudQueryNode;

import java.util.List;

public interface NationalCloudQueryService {

    String sendCloudQuery(WebCloudQueryParam param) throws Exception;

    /**
     * App requests return a JSON object, while web requests return a String.
     */
    JSONObject sendAppCloudQuery(AppCloudQueryParam param) throws Exception;

    /**
     * Needs both requestId and type to build the URL.
     */
    String getResultDetailUrl(String requestId, String type) throws Exception;

    /**
     * displaySet filters the nodes, the same argument the CloudQueryItemService methods take.
     */
    List<CloudQueryNode> getCloudQueryItem(Integer displaySet) throws Exception;
}
