/*
 * Declares task reads that start from a task id, a list of ids or a filter, returning typed task
 * records, parameters, logs, a JSON result or a page result, plus a report export.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskFilter;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskPageResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface IGeoserver3TaskService {

    /**
     * 根据任务id查询任务
     * @param taskId 任务id
     * @return
     */
    TbAnalysisTask findTaskById(String taskId);

    /**
     * 根据任务id查询任务
     * @param taskIds 任务id
     * @return
     */
    List<TbAnalysisTask> findTaskByIds(List<String> taskIds);

    /**
     * 根据任务id查询子任务
     * @param taskId 任务id
     * @return
     */
    List<TbAnalysisTask> findSubTasks(String taskId);

    TbAnalysisTaskParam findTaskParam(String taskId);

    List<TbAnalysisTaskLog> findTaskLog(String taskId);

    JSONObject findResult(String taskId);

    /**
     * Takes a filter object and returns a page result type instead of a plain list.
     */
    TbAnalysisTaskPageResult findTaskByFilter(TbAnalysisTaskFilter filter);

    /**
     * Returns nothing; the report goes out through the given servlet response rather than as a
     * return value.
     */
    void exportReport(HttpServletResponse response, String taskId);
}
