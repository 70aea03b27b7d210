/*
 * Declares a contract where service-level calls take a service name and task-level reads take one
 * or more task ids; the analysis call returns a plain string rather than JSON.
 */
package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;

import java.util.List;
import java.util.Map;

public interface IFlowService {
    /**
     * 服务是否存在
     * @param serviceName
     * @return
     */
    boolean checkIsExist(String serviceName);

    /**
     * 查询元数据
     * @param serviceName
     */
    ServiceMetadataDAO metadata(String serviceName);

    String analysis(Map<String, Object> param, String serviceName);

    /**
     * Declares a checked Exception, so every caller must catch or rethrow it.
     */
    List<TbAnalysisTaskLog> logs(String taskId) throws Exception;

    List<TbAnalysisTask> taskList(List<String> taskIds);

    TbAnalysisTask task(String taskId);

}
