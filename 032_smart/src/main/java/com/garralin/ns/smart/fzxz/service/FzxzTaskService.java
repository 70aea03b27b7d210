/*
 * Service contract for analysis tasks: creating one from a request for a user returns its id as a
 * string, and results, reports and export are then fetched by that id. The scheduler uses the
 * inherited list and saveOrUpdateBatch methods to poll status-0 tasks and write their new status
 * back.
 */
package com.garralin.ns.smart.fzxz.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.fzxz.dto.FzxzRequestDTO;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.sys.dto.PageParam;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface FzxzTaskService extends IService<FzxzTask> {

    FzxzTask getTaskDetail(String id);

    IPage<FzxzTask> queryTaskPage(Integer pageNo, Integer pageSize, String userId,String modelPid, String modelId,Integer status,String name);

    String createTask(FzxzRequestDTO requestDTO,String userId);

    void deleteTaskById(String id);

    List queryResult(PageParam pageParam, String id);

    void exportReport(HttpServletResponse response, String id);

    JSONObject report(String id);

    JSONObject sendService(String serviceName,Map<String,Object> params);
}
