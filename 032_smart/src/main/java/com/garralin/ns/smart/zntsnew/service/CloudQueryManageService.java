/*
 * Declares the cloud query management operations: reading a plan's configuration and rules,
 * creating tasks, paging and reading tasks, fetching rule results, analysis results and status,
 * exporting or finding reports, and deleting tasks. Plan-related calls and task creation declare
 * throws Exception, so callers must handle checked failures.
 */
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
    Map<String, Object> queryCloudConfig(String planId) throws Exception;

    JSONArray queryCloudRule(String planId,String userId) throws Exception;

    String addCloudQuery(CloudAnalaysParamDTO config, String userId) throws Exception;

    /**
     * Adds a plan id and project info (xmInfo) that the two-argument overload lacks.
     */
    String addCloudQuery(CloudAnalaysParamDTO config, String userId, String planId, JSONObject xmInfo) throws Exception;

    IPage<CloudQueryTask> queryTaskPage(String userId, Integer page, Integer size, String tag);

    CloudQueryTask queryTaskInfo(String id);

    JSONObject queryRuleResult(String taskId);

    /**
     * Takes the same taskId and serviceIds as CloudQuerySJService.queryAnalysResult.
     */
    JSONArray queryAnalysResult(String taskId, String serviceIds);

    /**
     * Takes taskId and group, the same arguments as CloudQueryGJService.queryAnalysResult.
     */
    JSONObject queryAnalysResultCountry(String taskId, String group);

    void deleteTaskById(String taskId);

    Map<String, Object> queryTaskInfoWithConfig(String taskId,String planId) throws Exception;

    List<JSONObject> queryAnalysStatus(String taskId);

    void exportReport(HttpServletResponse response, String id);

    JSONObject findReport(String planId, String userId) throws Exception;

    JSONObject findTaskParam(String id);

    /**
     * Returns a raw List; result and verify are boxed, so callers can pass null.
     */
    List findRuleRes(String taskId, String planId, String limitType, Boolean result, Integer verify);
}
