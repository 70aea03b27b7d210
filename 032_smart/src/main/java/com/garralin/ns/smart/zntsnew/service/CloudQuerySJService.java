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
    JSONArray queryRule(String assignTool);

    /**
     * 图审查询
     */
     String sendCloudQuery(CloudQueryPlan cloudBizSysData, String itemId, CloudAnalaysParamDTO paramDTO,
                          String picture,JSONObject filterMap);
    /**
     * 结果数据信息获取
     */
     JSONObject queryRuleResult(String taskId);
    /**
     * 获取审查信息
     */
     JSONArray queryAnalysResult(String taskId,String assignTool);

    /**
     * 获取模型审查状态
     */
     JSONArray queryAnalysStatus(String taskId);

     /**
      * Writes the report into the response; findReport returns it as JSON instead.
      */
     void exportReport(HttpServletResponse response, String taskId);

     JSONObject findReport(String taskId);


    JSONObject findTaskParam(String taskId);

     /**
      * isDispensation and linkRuleId are boxed, so null can be passed through.
      */
     JSONArray findRuleResult(String taskId,String ruleGroup,String value,Boolean isDispensation,Integer linkRuleId);
}
