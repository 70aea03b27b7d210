/*
 * Declares cloud query calls built around a CloudQueryPlan: fetching rules by service name,
 * submitting a check for a plan and address, and reading rule results, analysis results, status,
 * reports and task parameters.
 */
package com.garralin.ns.smart.zntsnew.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;

import javax.servlet.http.HttpServletResponse;

public interface CloudQuerySJService {

    /**
     * 获取检查规则
     */
    JSONArray queryRule(String serviceName);

    /**
     * 图审查询
     */
     String sendCloudQuery(CloudQueryPlan plan, String taskId, CloudAnalaysParamDTO paramDTO,
                          String address,JSONObject xmInfo);
    /**
     * 结果数据信息获取
     */
     JSONObject queryRuleResult(String taskId);
    /**
     * 获取审查信息
     */
     JSONArray queryAnalysResult(String taskId,String serviceIds);

    /**
     * 获取模型审查状态
     */
     JSONArray queryAnalysStatus(String taskId);

     /**
      * Writes the report for taskId into the servlet response rather than returning it.
      */
     void exportReport(HttpServletResponse response, String taskId);

     /**
      * Looks up by dtspId, not by task id like its neighbours.
      */
     JSONObject findReport(String dtspId);


    JSONObject findTaskParam(String taskId);

     /**
      * status and verify are boxed, so null can be passed through.
      */
     JSONArray findRuleResult(String serviceName,String id,String type,Boolean status,Integer verify);
}
