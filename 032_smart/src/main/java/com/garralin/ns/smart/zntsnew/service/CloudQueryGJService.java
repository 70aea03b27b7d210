package com.garralin.ns.smart.zntsnew.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.zntsnew.dto.CentroidInfo;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;

public interface CloudQueryGJService {
    /**
     * Returns a String, while CloudQuerySJService.sendCloudQuery takes a plan and address instead.
     */
    String sendCloudQuery(String userId, String taskId, CloudAnalaysParamDTO paramDTO, CentroidInfo info);

    /**
     * Returns a JSONObject, unlike CloudQuerySJService, which returns a JSONArray.
     */
    JSONObject queryAnalysResult(String taskId, String group);
}
