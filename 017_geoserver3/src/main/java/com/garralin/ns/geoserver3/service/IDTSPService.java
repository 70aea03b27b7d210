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
     * Looks up by service name; findById looks up by service id.
     */
    JSONObject findByName(String serviceName);

    JSONObject findById(String serviceId);

    JSONObject findStatusByTaskId(String taskId);

    JSONObject findResultById(String serviceId);

    /**
     * Returns an array for a task id, while findResultById returns a single object.
     */
    JSONArray findResultByTaskId(String taskId);

    JSONObject findResulByServiceId(String taskId, String serviceId);

    JSONObject findRuleResultByTaskId(String taskId, String serviceId);

    JSONObject analysisExtention(Map<String, Object> param, String serviceName);

    /**
     * Takes a service name, task id and service id instead of a parameter map.
     */
    JSONObject resetAnalysisExtention(String serviceName,String taskId,String serviceId);

    JSONObject analysisRule(Map<String, Object> param, String serviceName);

    JSONObject queryRules(String serviceName);

    JSONObject findImageByServiceId(String taskId, String serviceId);

    JSONArray findList();

    JSONObject uploadXm(MultipartFile file);

    JSONObject findReport(String taskId);

    /**
     * Writes the report to the response; findReport returns it as JSON.
     */
    void exportReport(HttpServletResponse response, String taskId);

    JSONArray findRuleRes(String taskId,String RuleCode,Boolean judgeTag,String indicator,Integer iRefId);
}
