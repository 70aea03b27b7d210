/*
 * Creates and reads analysis tasks that run on a geoserver service. createTask loads a model with
 * its factors and limit layers and starts an asynchronous analysis. It then stores a task row
 * keyed by the id the service returns, with a JSON snapshot of the model trimmed to the factors
 * and layers the request chose. Results, reports and exports are fetched from the geoserver
 * services by task id or by the model's service id.
 */
package com.garralin.ns.smart.fzxz.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.geoserver3.service.IGeoserver3FzxzService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.smart.fzxz.dto.FzxzRequestDTO;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.smart.fzxz.enums.EnumAreaUnit;
import com.garralin.ns.smart.fzxz.mapper.FzxzTaskMapper;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;
import com.garralin.ns.sys.dto.PageParam;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FzxzTaskServiceImpl extends ServiceImpl<FzxzTaskMapper, FzxzTask> implements FzxzTaskService {

    @Autowired
    private IGeoserver3FzxzService geoserver3FzxzService;

    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    @Autowired
    private FzxzModelService fzxzModelService;


    @Override
    public FzxzTask getTaskDetail(String taskId) {
        FzxzTask task = getById(taskId);
        return task;
    }

    @Override
    public IPage<FzxzTask> queryTaskPage(Integer page, Integer size, String userId, String modelPid, String modelId, Integer status, String name) {
        // Paging and the user, model, status and name filters are done by the mapper's queryPage.
        IPage<FzxzTask> pagerObj = baseMapper.queryPage(new Page(page, size), userId, modelPid, modelId, status, name);
        return pagerObj;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String createTask(FzxzRequestDTO dto, String userId) {
        //查询模型配置
        FzxzModel model = fzxzModelService.queryDetail(dto.getModelId());
        // Async and the model's site layer alias are set on the DTO before it is turned into a
        // map, so both go out as analysis parameters.
        dto.setAsync(true);
        dto.setLayer(model.getSiteLayerAlias());
        JSONObject object = geoserver3FzxzService.analysis(model.getServiceId(), BeanUtil.beanToMap(dto));
        FzxzTask task = new FzxzTask();
        // The task id is the "UniqueTaskID" from the analysis response, and a new task starts with
        // status 0.
        task.setId(object.getString("UniqueTaskID"));
        task.setUserId(userId);
        task.setCreateTime(new Date());
        task.setModelId(model.getId());
        task.setModelPid(model.getPid());
        task.setName(dto.getTaskName());
        task.setStatus(0);

        // Keeps only model limit layers whose layerId equals the id of a layer in the request; for
        // example, request ids [a] against model layers a and b keep a.
        List<String> list = dto.getLimitLayers().stream().map(m -> m.getId()).collect(Collectors.toList());
        List<FzxzModelLimitLayer> layersFilter = model.getLimitLayers().stream().filter(f -> list.contains(f.getLayerId())).collect(Collectors.toList());
        model.setLimitLayers(layersFilter);

        // Factors are matched the same way, by the request's fid against each model factor's
        // factorId.
        List<String> factors = dto.getFactorInfo().stream().map(m -> m.getFid()).collect(Collectors.toList());
        List<FzxzModelFactor> factorsCollect = model.getFactors().stream().filter(f -> factors.contains(f.getFactorId())).collect(Collectors.toList());
        model.setFactors(factorsCollect);

        model.setYdmjUnit(EnumAreaUnit.getType(dto.getUnit()));

        // The stored param is the trimmed model, so it records what this request used, not the
        // full configuration.
        task.setParam(JSONObject.toJSONString(model));
        // The row is saved after the remote analysis has started, and a rollback here does not
        // undo that call.
        save(task);
        return task.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTaskById(String id) {
        removeById(id);
    }

    @Override
    public List queryResult(PageParam pageParam, String taskId) {
        JSONObject result = geoserver3TaskService.findResult(taskId);
        // Only the "Results" array of the task result is returned.
        return result.getJSONArray("Results");
    }

    @Override
    public void exportReport(HttpServletResponse response, String taskId) {
        geoserver3TaskService.exportReport(response, taskId);
    }

    @Override
    public JSONObject report(String taskId) {
        FzxzTask task = getById(taskId);
        // The report is requested by the task's model's service id, not by the task id.
        FzxzModel fzxzModel = fzxzModelService.queryDetail(task.getModelId());
        return geoserver3FzxzService.report(fzxzModel.getServiceId());
    }

    @Override
    public JSONObject sendService(String serviceName, Map<String, Object> map) {
        return geoserver3FzxzService.analysisByName(serviceName, map);
    }


}
