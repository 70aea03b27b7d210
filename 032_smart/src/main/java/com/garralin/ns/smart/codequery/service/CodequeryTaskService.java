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
    /**
     * Both ways of starting an analysis declare a checked Exception that callers must handle or
     * rethrow.
     */
    String startAnalysis(CodequeryRequestData requestData) throws Exception;
    String startAnalysisBySchemeAndLayers(CodequeryRequestData requestData) throws Exception;
    IPage<CodequeryTask> queryPage(String detailId, Integer pageNo, Integer pageSize, String nodeIds, String status);

    CodequeryTask queryTaskInfo(String taskId);
    JSONObject querJzImages(String jzId, Integer pageNo, Integer pageSize);

    JSONObject querJzImages(String jzId,String cj,Integer pageNo, Integer pageSize);

    JSONObject queryJzHisImages(String jzId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzUsers(String jzId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzDrone(String jzId ,Double distance,String droneId, Integer pageNo, Integer pageSize,Integer startTime,
                            Integer endTime);

    JSONObject getLiveUrl(String jzId,String droneId);

    JSONObject getDroneOnOff(String jzId ,Double distance, Integer pageNo, Integer pageSize);

    JSONObject queryJzDetail(String jzName,String recordId,String cjsj);


    JSONObject queryJzFields(String jzName,String recordId);
    JSONObject queryTowers(String jzId ,Double distance, Integer pageNo, Integer pageSize);

    void deleteTaskById(String taskId);


    /**
     * Uses raw Map and List<Map> types, so nothing is type-checked at compile time.
     */
    Map buildMediaQueryParams(String jzId,String bhdm, String cjsj,List<Map> positionArray, Double distance,Integer pageNo, Integer pageSize);

}
