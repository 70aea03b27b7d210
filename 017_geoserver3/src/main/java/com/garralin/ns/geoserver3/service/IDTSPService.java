package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * @ClassName IDTSPService
 * @Description 清单化校核
 */


public interface IDTSPService {
    /**
     * Looks up by service name; findById looks up by task id.
     */
    JSONObject findByName(String serviceName);

    JSONObject findById(String taskId);

    JSONObject findStatusByTaskId(String taskId);

    JSONObject findResultById(String taskId);

    /**
     * Returns an array for a task id, while findResultById returns a single object.
     */
    JSONArray findResultByTaskId(String taskId);

    JSONObject findResulByServiceId(String taskId, String ruleId);

    JSONObject findRuleResultByTaskId(String taskId, String contentId);

    JSONObject analysisExtention(Map<String, Object> param, String serviceName);

    /**
     * Takes a task id, layer and where clause instead of a parameter map.
     */
    JSONObject resetAnalysisExtention(String taskId,String layer,String wayWhere);

    JSONObject analysisRule(Map<String, Object> param, String serviceName);

    JSONObject queryRules(String serviceId);

    JSONObject findImageByServiceId(String taskId, String contentId);

    JSONArray findList();

    JSONObject uploadXm(MultipartFile file);

    JSONObject findReport(String taskId);

    /**
     * Writes the report to the response; findReport returns it as JSON.
     */
    void exportReport(HttpServletResponse response, String taskId);

    JSONArray findRuleRes(String taskId,String RuleCode,Boolean judgeTag,String indicator,Integer iRefId);
}
