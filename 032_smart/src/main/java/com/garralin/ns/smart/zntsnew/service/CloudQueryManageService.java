package com.garralin.ns.smart.zntsnew.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface CloudQueryManageService {
    Map<String, Object> queryCloudConfig(String assignTool) throws Exception;

    JSONArray queryCloudRule(String ruleType,String assignTool) throws Exception;

    String addCloudQuery(CloudAnalaysParamDTO config, String userId) throws Exception;

    /**
     * Adds a filter file id and filter map that the two-argument overload lacks.
     */
    String addCloudQuery(CloudAnalaysParamDTO config, String userId, String filterFileId, JSONObject filterMap) throws Exception;

    IPage<CloudQueryTask> queryTaskPage(String userId, Integer page, Integer size, String tag);

    CloudQueryTask queryTaskInfo(String id);

    JSONObject queryRuleResult(String taskId);

    JSONArray queryAnalysResult(String taskId, String type);

    /**
     * JSONObject result, matching CloudQueryGJService; queryAnalysResult returns a JSONArray, as
     * CloudQuerySJService does.
     */
    JSONObject queryAnalysResultCountry(String taskId, String type);

    void deleteTaskById(String taskId);

    Map<String, Object> queryTaskInfoWithConfig(String taskId,String assignTool) throws Exception;

    List<JSONObject> queryAnalysStatus(String taskId);

    void exportReport(HttpServletResponse response, String id);

    JSONObject findReport(String id, String tag) throws Exception;

    JSONObject findTaskParam(String id);

    /**
     * Raw List; this signature does not fix the element type.
     */
    List findRuleRes(String id, String ruleGroup, String value, Boolean isDispensation, Integer linkRuleId);
}
