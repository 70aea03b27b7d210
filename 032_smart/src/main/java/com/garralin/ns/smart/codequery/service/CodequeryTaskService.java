/*
 * Declares the analysis task service. It starts an analysis from request data, either as given or
 * by scheme and layers, and pages a user's tasks by tag and keyword. Per-task lookups return JSON
 * for images, historical images, users, drones with live URLs and on/off state, towers, detail and
 * fields. Most of these lookups take a distance plus page number and page size. Tasks are deleted
 * by id.
 */
package com.garralin.ns.smart.codequery.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.dto.CodequeryRequestData;
import com.garralin.ns.smart.codequery.entity.CodequeryTask;

import java.util.List;
import java.util.Map;

/**
 * 专题分析任务 SERVICE
 */
public interface CodequeryTaskService  extends IService<CodequeryTask> {
    String startAnalysis(CodequeryRequestData requestData) throws Exception;
    String startAnalysisBySchemeAndLayers(CodequeryRequestData requestData) throws Exception;
    IPage<CodequeryTask> queryPage(String userId, Integer pageNo, Integer pageSize, String tag, String keyword);

    CodequeryTask queryTaskInfo(String taskId);
    JSONObject querJzImages(String taskId, Integer pageNo, Integer pageSize);

    JSONObject querJzImages(String taskId,String tbid,Integer pageNo, Integer pageSize);

    JSONObject queryJzHisImages(String taskId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzUsers(String taskId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzDrone(String taskId ,Double distance,String droneId, Integer online, Integer state,Integer pageNo,
                            Integer pageSize);

    JSONObject getLiveUrl(String taskId,String droneId);

    JSONObject getDroneOnOff(String taskId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzDetail(String taskId,String catalogid,String tbid);


    JSONObject queryJzFields(String taskId,String catalogid);
    JSONObject queryTowers(String taskId ,Double distance, Integer pageNo, Integer pageSize);

    void deleteTaskById(String taskId);


    /**
     * Builds the parameter map for a media query from a business id, table name, tbid, list of
     * block maps, distance and paging values.
     */
    Map buildMediaQueryParams(String bizid,String dataTableName, String tbid,List<Map> blocks, Double distance,Integer pageNo, Integer pageSize);

}
